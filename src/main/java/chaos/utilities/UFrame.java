/*
 * A top-level window whose layout gives its first child the whole client area, sized from the
 * window insets and a platform extra inset, and which asks its listener before disposing on close.
 * Static helpers read system properties to detect the platform and choose a default font. Menus
 * come from AppMenus, and the enable, disable and update methods pass straight through to it, so
 * addMenus must run first. sizeFrame turns a content size into a window size, using insets stored
 * by saveInsets once menus exist.
 */
package chaos.utilities;

import chaos.app.AppMenus;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 *	The UFrame pseudoclass defines a modeless window style UI component.
 */

public class UFrame extends Frame implements LayoutManager {
	public static final Color sGrey6 = new Color(96, 96, 96);
	public static final Color sGrey8 = new Color(128, 128, 128);
	public static final Color sGrey10 = new Color(160, 160, 160);
	public static final Color sGrey11 = new Color(176, 176, 176);
	public static final Color sGrey13 = new Color(208, 208, 208);
	public static final Color sGrey14 = new Color(224, 224, 224);
	public static final Color sGrey15 = new Color(240, 240, 240);

	public static final Color sProgressBar = new Color(128, 160, 255);

	/**
	 * Every constructor call sets this to 0 on classic Mac and to 1 elsewhere. Because it is
	 * static, the most recent frame's value also drives UDialog sizing and layout.
	 */
	private static int sExtraInset;

	public static int getExtraInset() {
		return sExtraInset;
	}

	public static String getOSDetails() {
		return (System.getProperty("os.arch") + " running " + System.getProperty("os.name"));
	}

	public static String getVMDetails() {
		return ("Java version " + System.getProperty("java.version") + " by " + System.getProperty("java.vendor"));
	}

	public static boolean isMac() {
		return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac");
	}

	public static boolean isMacOSX() {
		String nOSName = System.getProperty("os.name");
		if (nOSName.length() < 8) return false;
		return nOSName.substring(0, 8).equalsIgnoreCase("mac os x");
	}

	public static boolean isClassicMac() {
		return isMac() && !isMacOSX();
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("win");
	}

	public static boolean isMSJava() {
		return System.getProperty("java.vendor").substring(0, 5).equalsIgnoreCase("micro");
	}

	public static String getDefaultFontName() {
		return (isClassicMac()) ? "Geneva" : "Dialog";
	}

	public static int getDefaultFontSize() {
		// The size is 10 on classic Mac, on other non-Windows systems and on Windows with a
		// Microsoft VM. It is 11 on Mac OS X and on Windows with any other vendor, since the
		// bracket is then false.
		return (!isMacOSX() && (!isWindows() || isMSJava())) ? 10 : 11;
	}

	/**
	 * These are filled only by saveInsets and stay 0 otherwise. Once menus have been added,
	 * sizeFrame uses them in place of the live insets.
	 */
	private static int sTopInset = 0;
	private static int sLeftInset = 0;
	private static int sBottomInset = 0;
	private static int sRightInset = 0;

	private int mWidth;
	private int mHeight;

	private IListener mListener;

	private AppMenus mAppMenus;

	/*
	 *	Constructor.
	 */

	public UFrame(String title, IListener listener) {
		super(title);
		mWidth = 0;
		mHeight = 0;
		mListener = listener;
		setLayout(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// With a listener, the frame is disposed only when the listener returns true for
				// msg_Close. Without one, the handleClose hook runs, and here it does nothing.
				if (mListener != null) {
					if (mListener.listenToMessage(IListener.msg_Close, 0)) {
						dispose();
					}
				} else {
					handleClose();
				}
			}
		});
		if (isClassicMac()) {
			sExtraInset = 0;
		} else {
			sExtraInset = 1;
		}
	}

	/*
	 *	The frame itself paints nothing.
	 */

	public void paint(Graphics g) {
	}
	public void update(Graphics g) {
	}

	/*
	 *	Required LayoutManager Methods
	 */

	public final void addLayoutComponent(String name, Component comp) {}

	public final void removeLayoutComponent(Component comp) {}

	public final Dimension preferredLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public final Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public final void layoutContainer(Container target) {
		// The guard keeps getComponent(0) from failing while the frame has no children.
		if (getComponentCount() > 0) layoutFrame();
	}

	protected void layoutFrame() {
		// Each side is pulled in by the extra inset and pushed out by 1. With insets 22/4/4/4,
		// extra inset 1 and a 400x300 frame, the child gets x 4, y 22, width 392 and height 274,
		// exactly the space inside the insets. With extra inset 0 it overlaps each inset by one
		// pixel.
		getComponent(0).setBounds(
			getInsets().left - 1 + sExtraInset,
			getInsets().top - 1 + sExtraInset,
			getSize().width - getInsets().left - getInsets().right + 2 - 2*sExtraInset,
			getSize().height - getInsets().top - getInsets().bottom + 2 - 2*sExtraInset);
	}

	/**
	 * The current size is recorded as it is compared, so a second call without a resize returns
	 * false. Since the fields start at 0, the first call reports a change for any non-empty frame.
	 */
	protected boolean frameSizeChanged() {
		boolean nSizeChanged = (getSize().width != mWidth) || (getSize().height != mHeight);
		mWidth = getSize().width;
		mHeight = getSize().height;
		return nSizeChanged;
	}

	public void handleClose() {
	}

	/*
	 *	Add all menus except actions to the frame.
	 */

	public final void addMenus() {
		mAppMenus = new AppMenus();
		MenuBar nMenuBar = mAppMenus.getMenuBar();
		// AppMenus may give no menu bar. In that case the help menu, the menu bar and the
		// disabling are all skipped, but mAppMenus stays set.
		if (nMenuBar != null) {
			nMenuBar.setHelpMenu(mAppMenus.getHelpMenu());
			setMenuBar(mAppMenus.getMenuBar());
			mAppMenus.disableMenus(true);
		}
	}

	protected void addMenus(AppPlot plot) {
		mAppMenus = new AppMenus(plot);
		mAppMenus.getMenuBar().setHelpMenu(mAppMenus.getHelpMenu());
		setMenuBar(mAppMenus.getMenuBar());
		mAppMenus.disableMenus(true);
	}

	public final void enableMenus(boolean loading) {
		mAppMenus.enableMenus(loading);
	}

	public final void disableMenus(boolean exiting) {
		mAppMenus.disableMenus(true);
	}

	public void updatePrintingDPIMenu() {
		mAppMenus.updatePrintingDPIMenu();
	}

	public void updateWindowsMenu() {
		mAppMenus.updateWindowsMenu();
	}

	public void updateWindowFontMenu() {
		mAppMenus.updateWindowFontMenu();
	}

	public void updatePlotFontMenu() {
		mAppMenus.updatePlotFontMenu();
	}

	public void updateDisplayMenu(boolean showPlot) {
		mAppMenus.updateDisplayMenu(showPlot);
	}

	public void updateGridMenu(boolean showPlot) {
		mAppMenus.updateGridMenu(showPlot);
	}

	public void updateCaptionsMenu(boolean showPlot) {
		mAppMenus.updateCaptionsMenu(showPlot);
	}

	public void updateProportionalMenu(boolean showPlot) {
		mAppMenus.updateProportionalMenu(showPlot);
	}

	public void updateExtensionMenu(boolean add) {
		mAppMenus.updateExtensionMenu(add);
	}

	/*
	 *	Screen and frame geometry.
	 */

	public final Dimension screenSize() {
		return getToolkit().getScreenSize();
	}

	public final int[] frameSize() {
		return new int[] {getSize().width, getSize().height};
	}

	public final int[] frameInsets() {
		return new int[] {

			getInsets().top + sExtraInset,
			getInsets().left + sExtraInset,
			getInsets().bottom + sExtraInset,
			getInsets().right + sExtraInset };
	}

	public final void saveInsets() {
		sTopInset = getInsets().top;
		sLeftInset = getInsets().left;
		sBottomInset = getInsets().bottom;
		sRightInset = getInsets().right;
	}

	public final void sizeFrame(int width, int height) {
		// Before menus exist the live insets are used. Afterwards the statics from saveInsets are
		// used, and they stay 0 if it was never called. For example, 300x200 with extra inset 1
		// and insets 22/4/4/4 gives 310x228.
		if (mAppMenus == null) {
			setSize(

				width + 2*sExtraInset +
					getInsets().left + getInsets().right,

				height + 2*sExtraInset +
					getInsets().top + getInsets().bottom);
		} else {
			setSize(

				width + 2*sExtraInset +
					sLeftInset + sRightInset,

				height + 2*sExtraInset +
					sTopInset + sBottomInset);
		}
	}

	public final void frameToFront() {
		show();
		toFront();
	}

	public final void centerFrame() {
		Dimension nFrameSize = getSize();
		Dimension nScreenSize = screenSize();
		// The frame takes integer halves of the spare space: a 400x300 frame on a 1024x768 screen
		// goes to (312, 234). A frame larger than the screen gets a negative coordinate.
		setLocation((nScreenSize.width - nFrameSize.width)/2, (nScreenSize.height - nFrameSize.height)/2);
	}
}
