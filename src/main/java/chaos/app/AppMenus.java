/*
 * Builds one AWT menu bar per frame and turns menu events into message codes or preference
 * changes. Command items carry their code as the action command. Both actionPerformed and the item
 * events of the checked pairs end in sendMessage, which gives plot codes to this window's plot and
 * all other codes to the shared AppController. Preference check items carry a text command instead
 * and write to the controller, whose updatePreferences then asks the frames to refresh their check
 * marks. The plot items are kept in mPlotItem so that they can be switched on and off together,
 * and the Windows menu is rebuilt from the controller's window list.
 */
package chaos.app;

import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.utilities.UFrame;

import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Class AppMenus is the menu bar of a frame: of the main frame (no plot) or of a plot window.
 * Each command item carries its message code. The file, window and about commands go to the
 * controller; the plot commands (103-109, 111-120) go to the plot and are off without one.
 * The preference items set the controller's values directly.
 */

public class AppMenus implements ActionListener, ItemListener {

	/**
	 * The labels of the New submenu, in the order of their codes: entry i sends msg_NewBifurcation
	 * + i.
	 */
	private static final String sNewName[] = {"Bifurcation diagram", "Fourier analysis",
		"Graphical analysis", "Iterations (1-d)", "Iterations (2-d)", "Lyapunov exponents",
		"ODE orbits", "Poincare sections", "Return maps"};
	/**
	 * The sizes offered in both font menus. They follow the font names after a separator, and
	 * their labels are parsed back as numbers.
	 */
	private static final int sFontSize[] = {9, 10, 11, 12, 14};
	/**
	 * The order here is also the item order of the resolution menu, which updatePrintingDPIMenu
	 * relies on.
	 */
	private static final int sPrintingDPI[] = {72, 144, 300, 600};

	private AppPlot mPlot;
	private MenuBar mMenuBar;
	private Menu mHelpMenu;
	private Menu mWindowsMenu;
	private Menu mWindowFontMenu;
	private Menu mPlotFontMenu;
	private Menu mPrintingDPIMenu;
	/**
	 * A plot code maps to a slot through plotIndex, so all 17 slots are set only once every plot
	 * code has been added.
	 */
	private MenuItem mPlotItem[] = new MenuItem[17];	/* items 103-109, 111-120	*/
	private CheckboxMenuItem mProportionalItem;
	private CheckboxMenuItem mExtensionItem;

	/**
	 * Menus for a frame with no plot.
	 */
	public AppMenus() {

		// The main frame builds the same menus. With a null plot, enableMenus returns at once, so
		// the plot items stay disabled.
		this(null);
	}

	/**
	 * Menus for a plot window.
	 */
	public AppMenus(AppPlot plot) {

		mPlot = plot;
		mMenuBar = new MenuBar();

		Menu menu = new Menu("File");
		Menu newMenu = new Menu("New");
		for (int i=0; i<9; i++) {
			addItem(newMenu, sNewName[i], IListener.msg_NewBifurcation+i);
		}
		menu.add(newMenu);
		addItem(menu, "Open...", IListener.msg_OpenFile);
		menu.addSeparator();
		addItem(menu, "Close", IListener.msg_Close);
		addItem(menu, "Save", IListener.msg_Save);
		addItem(menu, "Save As...", IListener.msg_SaveAs);
		addItem(menu, "Save as GIF...", IListener.msg_SaveAsGif);
		addItem(menu, "Save as JPEG...", IListener.msg_SaveAsJpg);
		addItem(menu, "Save as PNG...", IListener.msg_SaveAsPng);
		menu.addSeparator();
		addItem(menu, "Print...", IListener.msg_Print);
		menu.addSeparator();
		addItem(menu, "Quit", IListener.msg_Quit);
		mMenuBar.add(menu);

		menu = new Menu("Format");
		addItem(menu, "Colors...", IListener.msg_Colors);
		menu.addSeparator();
		addItem(menu, "Default size", IListener.msg_DefaultSize);
		addItem(menu, "Large size", IListener.msg_LargeSize);
		addItem(menu, "Image size...", IListener.msg_DisplaySize);
		menu.addSeparator();
		addItem(menu, "Full size", IListener.msg_FullSize);
		addItem(menu, "Framed", IListener.msg_Framed);
		menu.addSeparator();
		addItem(menu, "Grid", IListener.msg_Grid);
		addItem(menu, "No grid", IListener.msg_NoGrid);
		menu.addSeparator();
		addItem(menu, "Captions", IListener.msg_Captions);
		addItem(menu, "No captions", IListener.msg_NoCaptions);
		mMenuBar.add(menu);

		menu = new Menu("Preferences");
		// Both font menus list the same installed fonts. Each menu's label is the command of its
		// items, which tells itemStateChanged which font to change.
		String fonts[] = AppController.getInstance().getInstalledFonts();
		mWindowFontMenu = addFontMenu(menu, "Window font", fonts);
		mPlotFontMenu = addFontMenu(menu, "Plot font", fonts);
		mPrintingDPIMenu = new Menu("Printing resolution");
		for (int i=0; i<sPrintingDPI.length; i++) {
			addCheckItem(mPrintingDPIMenu, sPrintingDPI[i]+" dpi", "dpi");
		}
		menu.add(mPrintingDPIMenu);
		mProportionalItem = addCheckItem(menu, "Proportional scroll bars", "proportional");
		mExtensionItem = addCheckItem(menu, "Add \".cfj\" extension", "extension");
		menu.addSeparator();
		addItem(menu, "Default preferences", IListener.msg_Preferences);
		mMenuBar.add(menu);

		mWindowsMenu = new Menu("Windows");
		mMenuBar.add(mWindowsMenu);

		mHelpMenu = new Menu("Help");
		addItem(mHelpMenu, "About...", IListener.msg_About);
		mMenuBar.add(mHelpMenu);

		// The new menus start with the check marks of the current preferences and the current
		// window list.
		AppController controller = AppController.getInstance();
		updatePrintingDPIMenu();
		updateWindowFontMenu();
		updatePlotFontMenu();
		updateProportionalMenu(controller.getProportional());
		updateExtensionMenu(controller.getHasExtension());
		updateWindowsMenu();
	}

	/**
	 * The code is stored as text in the action command and parsed back when the item fires.
	 */
	private void addItem(Menu menu, String label, int code) {

		MenuItem item;
		// Full size or framed, grid and captions are checked pairs, which send item events.
		if (code >= 115 && code <= 120) {
			item = new CheckboxMenuItem(label);
			((CheckboxMenuItem) item).addItemListener(this);
		} else {
			item = new MenuItem(label);
			item.addActionListener(this);
		}
		item.setActionCommand(Integer.toString(code));
		menu.add(item);
		// Example: code 112 is not at most 109, so it goes to slot 112 - 104 = 8.
		if (isPlotCode(code)) mPlotItem[plotIndex(code)] = item;
	}

	private CheckboxMenuItem addCheckItem(Menu menu, String label, String command) {

		CheckboxMenuItem item = new CheckboxMenuItem(label);
		item.setActionCommand(command);
		item.addItemListener(this);
		menu.add(item);
		return item;
	}

	private Menu addFontMenu(Menu menu, String label, String fonts[]) {

		Menu fontMenu = new Menu(label);
		for (int i=0; i<fonts.length; i++) {
			addCheckItem(fontMenu, fonts[i], label);
		}
		fontMenu.addSeparator();
		for (int i=0; i<sFontSize.length; i++) {
			addCheckItem(fontMenu, Integer.toString(sFontSize[i]), label);
		}
		menu.add(fontMenu);
		return fontMenu;
	}

	private static boolean isPlotCode(int code) {

		return (code >= 103 && code <= 109) || (code >= 111 && code <= 120);
	}

	/**
	 * Codes 103 to 109 fill slots 0 to 6, and 111 to 120 fill slots 7 to 16, which closes the gap
	 * at 110.
	 */
	private static int plotIndex(int code) {

		return (code <= 109) ? code-103 : code-104;
	}

	public MenuBar getMenuBar() {

		return mMenuBar;
	}

	public Menu getHelpMenu() {

		return mHelpMenu;
	}

	/**
	 * A command item sends its code to the plot or to the controller.
	 */
	public void actionPerformed(ActionEvent e) {

		sendMessage(Integer.parseInt(e.getActionCommand()));
	}

	private void sendMessage(int code) {

		if (!isPlotCode(code)) {
			AppController.getInstance().listenToMessage(code, 0);
			return;
		}
		// Plot codes go only to this window's plot, never to the controller.
		mPlot.listenToMessage(code, 0);
		// The plot keeps no getters for these, so the menu follows the choice made.
		if (code == IListener.msg_FullSize || code == IListener.msg_Framed) updateDisplayMenu(mPlot.isFullSize());
		if (code == IListener.msg_Grid || code == IListener.msg_NoGrid) updateGridMenu(code == IListener.msg_Grid);
		if (code == IListener.msg_Captions || code == IListener.msg_NoCaptions) updateCaptionsMenu(code == IListener.msg_Captions);
	}

	/**
	 * A preference item sets the controller's value; every window then follows it.
	 */
	public void itemStateChanged(ItemEvent e) {

		AppController controller = AppController.getInstance();
		// AWT has already flipped the item's state. The update methods reached through
		// updatePreferences put the marks back in line with the stored values, so each group
		// behaves like a radio group.
		CheckboxMenuItem item = (CheckboxMenuItem) e.getSource();
		String command = item.getActionCommand();
		String label = item.getLabel();
		// A checked-pair item carries a numeric code and is handled like a command item.
		if (Character.isDigit(command.charAt(0))) {
			sendMessage(Integer.parseInt(command));
			return;
		}
		if (command.equals("proportional")) {
			controller.setProportional(item.getState());
		} else if (command.equals("extension")) {
			controller.setHasExtension(item.getState());
		} else if (command.equals("dpi")) {
			// The number is taken from the label up to its space, so "300 dpi" gives 300.
			controller.setPrintingDPI(Integer.parseInt(label.substring(0, label.indexOf(' '))));
		} else if (command.equals("Plot font")) {
			Font font = controller.getPlotFont();
			// Size entries have digit labels and font entries do not. Choosing a size keeps the
			// font name, and choosing a name keeps the size.
			if (Character.isDigit(label.charAt(0)))
				controller.setPlotFont(new Font(font.getName(), font.getStyle(), Integer.parseInt(label)));
			else
				controller.setPlotFont(new Font(label, font.getStyle(), font.getSize()));
		} else {
			// Any other command is the window font menu. The new font reaches only panels made
			// afterwards, through applyWindowFont.
			if (Character.isDigit(label.charAt(0)))
				controller.setWindowFontSize(Integer.parseInt(label));
			else
				controller.setWindowFontName(label);
			controller.applyWindowFont();
		}
		// This pushes the change to every window and marks the preferences to be saved at quit.
		controller.updatePreferences();
	}

	/**
	 * Without a plot the plot items stay off. The argument enables Default size.
	 */
	public void enableMenus(boolean defaultSize) {

		if (mPlot == null) return;
		for (int i=0; i<mPlotItem.length; i++) {
			mPlotItem[i].setEnabled(true);
		}
		// Default size follows the caller. Full size and Framed make sense only for 2-d plots.
		mPlotItem[plotIndex(IListener.msg_DefaultSize)].setEnabled(defaultSize);
		mPlotItem[plotIndex(IListener.msg_FullSize)].setEnabled(mPlot.plot2d());
		mPlotItem[plotIndex(IListener.msg_Framed)].setEnabled(mPlot.plot2d());
	}

	public void disableMenus(boolean exiting) {

		for (int i=0; i<mPlotItem.length; i++) {
			mPlotItem[i].setEnabled(false);
		}
	}

	public void updatePrintingDPIMenu() {

		// If the stored resolution is not one of the listed values, no entry is checked.
		int dpi = AppController.getInstance().getPrintingDPI();
		for (int i=0; i<sPrintingDPI.length; i++) {
			((CheckboxMenuItem) mPrintingDPIMenu.getItem(i)).setState(sPrintingDPI[i] == dpi);
		}
	}

	public void updateWindowsMenu() {

		AppController controller = AppController.getInstance();
		// The menu is rebuilt from scratch each time, so its items follow the controller's current
		// window order and titles.
		mWindowsMenu.removeAll();
		for (int i=0; i<controller.getWindowCount(); i++) {
			// The frame is captured per item, so each entry brings its own window to the front.
			final UFrame frame = (UFrame) controller.getWindowAt(i);
			MenuItem item = new MenuItem(frame.getTitle());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.frameToFront();
				}
			});
			mWindowsMenu.add(item);
		}
	}

	public void updateWindowFontMenu() {

		AppController controller = AppController.getInstance();
		checkFontMenu(mWindowFontMenu, controller.getWindowFontName(), controller.getWindowFontSize());
	}

	public void updatePlotFontMenu() {

		Font font = AppController.getInstance().getPlotFont();
		checkFontMenu(mPlotFontMenu, font.getName(), font.getSize());
	}

	private void checkFontMenu(Menu menu, String name, int size) {

		// Separators are not check items and are skipped.
		for (int i=0; i<menu.getItemCount(); i++) {
			if (menu.getItem(i) instanceof CheckboxMenuItem) {
				CheckboxMenuItem item = (CheckboxMenuItem) menu.getItem(i);
				// The name and the size are checked independently. For example, Serif at 12 checks
				// both "Serif" and "12".
				item.setState(item.getLabel().equals(name) || item.getLabel().equals(Integer.toString(size)));
			}
		}
	}

	public void updateDisplayMenu(boolean fullSize) {

		// Full size and Framed form a pair, like Grid and No grid, and Captions and No captions.
		// checkPair relies on the second item of each pair having the next code.
		checkPair(IListener.msg_FullSize, fullSize);
	}

	public void updateGridMenu(boolean grid) {

		checkPair(IListener.msg_Grid, grid);
	}

	public void updateCaptionsMenu(boolean captions) {

		checkPair(IListener.msg_Captions, captions);
	}

	/**
	 * Check the first item of the pair starting at code, or else the second.
	 */
	private void checkPair(int code, boolean first) {

		((CheckboxMenuItem) mPlotItem[plotIndex(code)]).setState(first);
		((CheckboxMenuItem) mPlotItem[plotIndex(code+1)]).setState(!first);
	}

	public void updateProportionalMenu(boolean proportional) {

		mProportionalItem.setState(proportional);
	}

	public void updateExtensionMenu(boolean add) {

		mExtensionItem.setState(add);
	}
}
