package chaos.app;

import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.plot.AppPlotPanel;
import chaos.plot.Plot;
import chaos.plot.windows.AppBifurcation;
import chaos.plot.windows.AppFourier;
import chaos.plot.windows.AppGraphical;
import chaos.plot.windows.AppIterate;
import chaos.plot.windows.AppIterate2d;
import chaos.plot.windows.AppLyapunov;
import chaos.plot.windows.AppOrbits;
import chaos.plot.windows.AppPoincare;
import chaos.plot.windows.AppReturnMaps;
import chaos.utilities.UFrame;
import chaos.utilities.UStream;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.io.File;

/**
 * Class AppController is the single controller of the application. Its constructor runs the
 * whole startup: preferences, default colours and the main frame, which holds the menus and is
 * never disposed. It handles the menu commands that no plot window handles (open, preferences,
 * about, quit and the new windows 201-209), printing and the list of open windows.
 */

public class AppController extends Controller implements IListener {

	/**
	 * The one controller, set first in the constructor. AppMenus reads the preferences and the
	 * window list through getInstance.
	 */
	private static AppController sInstance = null;
	/**
	 * The preferences are kept in this file in the working directory, written at quit when they
	 * changed and read at startup.
	 */
	private static final String PREFERENCES_FILE = "CFJ_Preferences";
	/**
	 * Written as the first int of the preferences file. Only AppPlot.restoreColors gets the
	 * version read back; the fields before the colours are always read in one fixed order.
	 */
	private static final int PREFERENCES_VERSION = 32;
	/**
	 * File name of each new window kind, indexed by window type - 201; it starts each title.
	 */
	private static final String sWindowName[] = {"Bifurcation", "Fourier", "Graphical",
		"Iterate", "Iterate2d", "Lyapunov", "Orbits", "Poincare", "ReturnMaps"};

	private UFrame mFrame;
	private AboutBox mAboutBox = null;
	private Font mPlotFont;
	private int mPrintingDPI;
	private boolean mHasExtension;
	/**
	 * Set by Quit or by closing the main frame, and left set while the windows close one by one.
	 * stopQuitting clears it.
	 */
	private boolean mIsQuitting = false;
	/**
	 * The preferences file is written at quit only when this is true, so a session that changed
	 * nothing leaves the file as it was.
	 */
	private boolean mPreferencesChanged = false;

	/**
	 * Construct the controller and start the application.
	 */
	public AppController(String title) {

		sInstance = this;						/* painting needs it at once	*/
		// Defaults come first, so every value is set even when the file is missing or cannot be
		// read. restorePreferences then overwrites them.
		setDefaultPreferences();
		AppPlot.setDefaultColors();
		restorePreferences();
		mFrame = new UFrame(title, this);
		mFrame.addNotify();
		mFrame.addMenus();
		mFrame.add(this);
		mFrame.show();							/* X11 knows the insets once shown	*/
		mFrame.saveInsets();					/* plot frames are sized with these	*/
		mFrame.sizeFrame(getWindowWidth(), 20);
		mFrame.enableMenus(false);
	}

	public static AppController getInstance() {

		return sInstance;
	}

	public boolean getIsApplet() {

		return false;
	}

	public boolean getHasExtension() {

		return mHasExtension;
	}

	public void setHasExtension(boolean hasExtension) {

		mHasExtension = hasExtension;
	}

	public Font getPlotFont() {

		return mPlotFont;
	}

	public void setPlotFont(Font font) {

		mPlotFont = font;
	}

	public int getPrintingDPI() {

		return mPrintingDPI;
	}

	public void setPrintingDPI(int dpi) {

		mPrintingDPI = dpi;
	}

	public boolean getIsQuitting() {

		return mIsQuitting;
	}

	public void stopQuitting() {

		mIsQuitting = false;
	}

	public void setPreferencesChanged() {

		mPreferencesChanged = true;
	}

	/**
	 * Classic Mac files were stamped with a type and creator here; other systems have no Finder
	 * data, so nothing is done.
	 */
	public void setFinderData(File file, String extension) {
	}

	public void giveAlert(String message) {

		new Alert(mFrame, message);
	}

	public void cancelAbout() {

		mAboutBox = null;
	}

	/**
	 * The window list changes update the Windows menu of every frame. A window joins the list
	 * when its first drawing ends, and its menus then show its state.
	 */
	public void addToWindowList(Plot inst) {

		// The list changes before the menus are rebuilt, so the new window appears in every
		// Windows menu, its own included.
		super.addToWindowList(inst);
		updateWindowsMenu();
		((AppPlot) inst).enableMenus();
	}

	public void removeFromWindowList(Plot inst) {

		super.removeFromWindowList(inst);
		updateWindowsMenu();
	}

	public void updateWindowsMenu() {

		for (int i=0; i<getWindowCount(); i++) {
			((UFrame) getWindowAt(i)).updateWindowsMenu();
		}
		// mFrame is still null while the constructor runs, until the frame is made.
		if (mFrame != null) mFrame.updateWindowsMenu();
	}

	/**
	 * Menus are disabled in every window while a modal file or print dialog is up.
	 */
	public void disableMenus() {

		for (int i=0; i<getWindowCount(); i++) {
			((AppPlot) getWindowAt(i)).disableMenus();
		}
		mFrame.disableMenus(true);
	}

	public void enableMenus() {

		AppPlot plot;
		for (int i=0; i<getWindowCount(); i++) {
			plot = (AppPlot) getWindowAt(i);
			// A window still drawing keeps its menus off until its drawing ends.
			if (plot.plotCanvas().drawingComplete()) plot.enableMenus();
		}
		mFrame.enableMenus(false);
		if (mAboutBox != null) mAboutBox.enableMenus();
	}

	/**
	 * Handle the menu commands sent to the controller.
	 */
	public boolean listenToMessage(int message, int id) {

		switch (message) {
			case msg_OpenFile:					/* open file			*/
				openFile();
				break;
			case msg_Preferences:				/* default preferences	*/
				restoreDefaultPreferences();
				break;
			case msg_About:						/* about box			*/
				if (mAboutBox == null) {
					mAboutBox = new AboutBox();
					mAboutBox.enableMenus();
				} else {
					mAboutBox.toFront();
				}
				break;
			case msg_Close:						/* main frame closed	*/
			case msg_Quit:						/* quit					*/
				// Quit and Close of the main frame share this path. The flag makes a second
				// request, made while windows are still closing, do nothing.
				if (!mIsQuitting) {
					mIsQuitting = true;
					handleQuit();
				}
				break;
			default:
				// Window codes are taken as consecutive and in the order of sWindowName: code 201
				// gives index 0, and 209 gives index 8.
				if (message >= msg_NewBifurcation && message <= msg_NewReturnMaps) {
					UStream ustream = new UStream();
					ustream.setFileName(sWindowName[message - msg_NewBifurcation]);
					// A new window has a default name only; an opened file is marked named and
					// saved instead.
					ustream.setFileIsNamed(false);
					newWindow(message, ustream);
				}
		}
		// The main frame is never disposed: alerts and string widths need it.
		return false;
	}

	/**
	 * Close the last window, whose close calls this again, or exit when none is left.
	 */
	public void handleQuit() {

		if (!mIsQuitting) return;
		if (getWindowCount() > 0) {
			((AppPlot) getWindowAt(getWindowCount()-1)).handleClose();
			return;
		}
		// The preferences are written once, after the last window has closed and just before exit.
		if (mPreferencesChanged) savePreferences();
		System.exit(0);
	}

	/**
	 * Make the window of the given type; a window reading a file restores itself from ustream.
	 */
	private AppPlot newWindow(int type, UStream ustream) {

		switch (type) {
			case msg_NewBifurcation: return new AppBifurcation(ustream);
			case msg_NewFourier: return new AppFourier(ustream);
			case msg_NewGraphical: return new AppGraphical(ustream);
			case msg_NewIterate: return new AppIterate(ustream);
			case msg_NewIterate2d: return new AppIterate2d(ustream);
			case msg_NewLyapunov: return new AppLyapunov(ustream);
			case msg_NewOrbits: return new AppOrbits(ustream);
			case msg_NewPoincare: return new AppPoincare(ustream);
			case msg_NewReturnMaps: return new AppReturnMaps(ustream);
		}
		// Reached only for a type outside the nine codes; both callers check the range first.
		return null;
	}

	/**
	 * Open a saved window. The header is the tag and version*1000 + window type; restoreState
	 * reads the rest.
	 */
	private void openFile() {

		UStream ustream = new UStream();
		if (!ustream.openInputStream(mFrame, "Open file ...")) return;
		try {
			if (!ustream.readString().equals("CFJ26+")) throw new Exception("not a file");
			int header = ustream.readInt();
			// The type is the last three digits and the file version is the rest: a header of
			// 26205 gives type 205 and version 26.
			int type = header % 1000;
			if (type < msg_NewBifurcation || type > msg_NewReturnMaps) throw new Exception("unknown window type");
			ustream.setFileVersion(header / 1000);
			ustream.setFileIsNamed(true);
			ustream.setFileIsSaved(true);
			// newWindow cannot return null here, because the type was range-checked above.
			AppPlot plot = newWindow(type, ustream);
			// A failed restore has already given its alert.
			if (!plot.canFinishCreate()) plot.dispose();
		} catch (Exception e) {
			Controller.logException("AppController " + e);
			giveAlert("Error reading file \"" + ustream.getFileName() + "\"");
		} finally {
			// Runs on every path, including a bad tag or a failed restore.
			ustream.closeInputStream();
		}
	}

	/**
	 * Print the plot. The page graphics of an AWT print job cannot be scaled, so the plot is drawn
	 * at its screen size into an image, which is drawn scaled to the printing resolution.
	 */
	public void handlePrinting(AppPlot plot, AppPlotPanel panel) {

		PrintJob job = plot.getToolkit().getPrintJob(plot, plot.getTitle(), null);
		if (job == null) return;				/* cancelled or no printer	*/
		Graphics g = job.getGraphics();
		if (g != null) {
			int width = panel.getSize().width;
			int height = panel.getSize().height;
			Image image = panel.createImage(width, height);
			Graphics imageGraphics = image.getGraphics();
			panel.printPanel(imageGraphics);
			imageGraphics.dispose();
			int resolution = job.getPageResolution();
			// Each plot pixel is taken as one dot at mPrintingDPI: a 500 by 400 panel at 144 dpi
			// on a 72 dpi page prints at 250 by 200. mPrintingDPI must not be zero; the menu
			// offers 72 to 600.
			g.drawImage(image, 0, 0, width*resolution/mPrintingDPI, height*resolution/mPrintingDPI, null);
			g.dispose();
		}
		job.end();
	}

	//-------------------  Preferences

	private void setDefaultPreferences() {

		setWindowFontName(UFrame.getDefaultFontName());
		setWindowFontStyle(Font.PLAIN);
		setWindowFontSize(UFrame.getDefaultFontSize());
		applyWindowFont();
		mPlotFont = new Font(UFrame.getDefaultFontName(), Font.PLAIN, UFrame.getDefaultFontSize());
		mPrintingDPI = 72;
		mHasExtension = false;
		// Proportional scroll bars are on by default except on classic Mac.
		setProportional(!UFrame.isClassicMac());
	}

	/**
	 * The window font applies to panels made afterwards, and to the controller's string widths.
	 */
	public void applyWindowFont() {

		setCurrentWindowFont(new Font(getWindowFontName(), getWindowFontStyle(), getWindowFontSize()));
	}

	/**
	 * After a preference changed: update every window and frame, and keep the change.
	 */
	public void updatePreferences() {

		updatePreferences(false, false);
		setPreferencesChanged();
	}

	private void updatePreferences(boolean colorsChanged, boolean resetDisplay) {

		for (int i=0; i<getWindowCount(); i++) {
			AppPlot plot = (AppPlot) getWindowAt(i);
			plot.updatePreferences(getProportional(), mHasExtension, colorsChanged, resetDisplay);
			plot.updateWindowFontMenu();
		}
		mFrame.updatePrintingDPIMenu();
		mFrame.updatePlotFontMenu();
		mFrame.updateWindowFontMenu();
		mFrame.updateProportionalMenu(getProportional());
		mFrame.updateExtensionMenu(mHasExtension);
	}

	private void restoreDefaultPreferences() {

		setDefaultPreferences();
		AppPlot.setDefaultColors();
		// setDefaultColors leaves the two shared colours once they exist.
		Plot.setColor(0, Plot.sGreen);
		Plot.setColor(1, Plot.sGrey10);
		// Only a return to the defaults also changes the colours and resets each display.
		updatePreferences(true, true);
		setPreferencesChanged();
	}

	final void savePreferences() {

		UStream ustream = new UStream();
		ustream.setFileName(PREFERENCES_FILE);
		if (!ustream.openOutputStream("")) return;
		try {
			// Fields are written in the order restorePreferences reads them, so a change here
			// needs the same change there.
			ustream.writeInt(PREFERENCES_VERSION);
			ustream.writeString(getWindowFontName());
			ustream.writeInt(getWindowFontStyle());
			ustream.writeInt(getWindowFontSize());
			ustream.writeString(mPlotFont.getName());
			ustream.writeInt(mPlotFont.getStyle());
			ustream.writeInt(mPlotFont.getSize());
			ustream.writeInt(mPrintingDPI);
			ustream.writeBoolean(getProportional());
			ustream.writeBoolean(mHasExtension);
			AppPlot.saveColors(ustream);
		} catch (Exception e) {
			Controller.logException("AppController " + e);
		}
		// The stream is closed even after a failed write.
		ustream.closeOutputStream();
	}

	/**
	 * Read the preferences file if there is one; a missing or unreadable file leaves the defaults.
	 */
	private void restorePreferences() {

		File file = new File(System.getProperty("user.dir"), PREFERENCES_FILE);
		if (!file.exists()) return;
		UStream ustream = new UStream();
		if (!ustream.openInputStream(file)) return;
		try {
			int version = ustream.readInt();
			String windowFontName = ustream.readString();
			int windowFontStyle = ustream.readInt();
			int windowFontSize = ustream.readInt();
			// Java evaluates arguments left to right, so name, style and size are read in file
			// order.
			Font plotFont = new Font(ustream.readString(), ustream.readInt(), ustream.readInt());
			int dpi = ustream.readInt();
			boolean proportional = ustream.readBoolean();
			boolean hasExtension = ustream.readBoolean();
			// Applied only once everything before the colours was read.
			setWindowFontName(windowFontName);
			setWindowFontStyle(windowFontStyle);
			setWindowFontSize(windowFontSize);
			applyWindowFont();
			mPlotFont = plotFont;
			mPrintingDPI = dpi;
			setProportional(proportional);
			mHasExtension = hasExtension;
			// Colours come last and are read with the file's version. A failure inside them leaves
			// the values above already applied.
			AppPlot.restoreColors(ustream, version);
		} catch (Exception e) {
			Controller.logException("AppController " + e);
		}
		ustream.closeInputStream();
	}
}
