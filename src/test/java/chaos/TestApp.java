package chaos;

import chaos.app.AppController;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UButton;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test harness: starts the program as main does (once per test JVM), opens windows through the
 * controller as the menus do, waits for drawings, and answers modal dialogs with a Robot.
 */
public final class TestApp {

	private TestApp() {
	}

	public static AppController start() {
		// main runs only while no controller exists, so it runs once per JVM.
		if (AppController.getInstance() == null) {
			try {
				// A class in the unnamed package cannot be imported from a named one, hence the
				// reflection. The cast to Object passes the array as the single argument instead
				// of spreading it as varargs.
				Class.forName("CFJMain").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return AppController.getInstance();
	}

	/** The showing frame that holds the controller, or null. */
	public static Frame mainFrame() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame.isAncestorOf(AppController.getInstance())) return frame;
		}
		return null;
	}

	/** Sends a New code (201-209) to the controller and waits for the window's first drawing. */
	public static AppPlot open(int code) {
		AppController controller = start();
		// The count is taken before sending, so the new window shows as an increase. The newest
		// window is the last one.
		int count = controller.getWindowCount();
		controller.listenToMessage(code, 0);
		waitFor(() -> controller.getWindowCount() > count, 60000);
		AppPlot plot = (AppPlot) controller.getWindowAt(controller.getWindowCount() - 1);
		waitForEnd(plot);
		return plot;
	}

	/** Sends a message to a window as its menu or tools do, and waits for the drawing it starts. */
	public static void send(Plot plot, int message) {
		plot.listenToMessage(message, 0);
		waitForDrawing(plot);
	}

	/** Waits for the drawing a message started: it begins on a repaint, so it may not have yet. */
	public static void waitForDrawing(Plot plot) {
		// Despite its name, start is a deadline. This waits up to a second for the drawing to
		// begin, so a message that starts no drawing costs that second.
		long start = System.currentTimeMillis() + 1000;
		while (plot.plotCanvas().drawingComplete() && System.currentTimeMillis() < start) sleep(10);
		waitForEnd(plot);
	}

	private static void waitForEnd(Plot plot) {
		// Seen complete on several looks in a row, so a repaint still queued is not missed.
		int complete = 0;
		long end = System.currentTimeMillis() + 120000;
		// The drawing must be complete on 4 looks in a row, 100 ms apart, within two minutes.
		while (complete < 4 && System.currentTimeMillis() < end) {
			// Queued events, such as a pending repaint, run before each look.
			flush();
			complete = plot.plotCanvas().drawingComplete() ? complete + 1 : 0;
			sleep(100);
		}
		if (complete < 4) throw new AssertionError("drawing did not end");
	}

	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(50);
		}
	}

	public static void flush() {
		try {
			// The empty task returns only after every event queued before it has been handled.
			EventQueue.invokeAndWait(() -> { });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the sleep simply ends early.
			Thread.currentThread().interrupt();
		}
	}

	public static Robot robot() {
		try {
			Robot robot = new Robot();
			robot.setAutoDelay(30);
			return robot;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Presses a key, in the background, in the modal dialog about to open, until it closes. */
	public static Thread pressLater(int keyCode) {
		return later(() -> {
			// Up to 10 presses, 1.5 s apart. It stops once no dialog shows or the dialog closes.
			for (int tries = 0; tries < 10; tries++) {
				Dialog dialog = showingDialog();
				if (dialog == null) return;
				Robot robot = pointAt(dialog);
				robot.keyPress(keyCode);
				robot.keyRelease(keyCode);
				sleep(1500);
				if (!dialog.isShowing()) return;
			}
		});
	}

	/** Types a file name and Enter, in the background, into the file dialog about to open. */
	public static Thread typeLater(String text) {
		return later(() -> {
			Dialog dialog = showingDialog();
			if (dialog == null) return;
			Robot robot = pointAt(dialog);
			for (char c : text.toCharArray()) {
				// Upper case is typed with Shift, and '_' as Shift with minus, which assumes a
				// layout where that gives '_'.
				boolean shift = Character.isUpperCase(c) || c == '_';
				int key = (c == '_') ? KeyEvent.VK_MINUS : KeyEvent.getExtendedKeyCodeForChar(c);
				if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
				robot.keyPress(key);
				robot.keyRelease(key);
				if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
			}
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
		});
	}

	/** Waits for a dialog to show; null if none shows. */
	private static Dialog showingDialog() {
		// The wait for a dialog lasts up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing()) return (Dialog) window;
			}
			sleep(100);
		}
		return null;
	}

	/**
	 * Puts the pointer on the dialog, and in a file dialog (the AWT one, see pom.xml) clicks its
	 * file name field, so that keys go there.
	 */
	private static Robot pointAt(Dialog dialog) {
		sleep(1000);
		Robot robot = robot();
		Point p = dialog.getLocationOnScreen();
		robot.mouseMove(p.x + dialog.getWidth() / 2, p.y + dialog.getHeight() - 63);
		if (dialog instanceof FileDialog) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		return robot;
	}

	/** Clicks, in the background, the button of that text as soon as a dialog shows it. */
	public static Clicker clickLater(String text) {
		Clicker clicker = new Clicker(text);
		// Daemon threads do not keep the JVM alive if the button never shows.
		clicker.setDaemon(true);
		clicker.start();
		return clicker;
	}

	public static final class Clicker extends Thread {
		private final String mText;
		/**
		 * The field is volatile so that the test thread sees the clicker thread's write.
		 */
		public volatile boolean clicked;

		Clicker(String text) {
			mText = text;
		}

		public void run() {
			long end = System.currentTimeMillis() + 30000;
			while (!isInterrupted() && System.currentTimeMillis() < end) {
				UButton button = findButton(mText);
				if (button != null) {
					// The button's own click, again while it shows: one not yet painted ignores it.
					EventQueue.invokeLater(button::doClick);
					clicked = true;
					TestApp.sleep(500);
					if (!button.isShowing()) return;
				}
				TestApp.sleep(100);
			}
		}
	}

	private static Thread later(Runnable action) {
		Thread thread = new Thread(action);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** The first showing dialog's button with that text, or null. */
	public static UButton findButton(String text) {
		for (Window window : Window.getWindows()) {
			if (window instanceof Dialog && window.isShowing()) {
				UButton button = findButton((Container) window, text);
				if (button != null) return button;
			}
		}
		return null;
	}

	private static UButton findButton(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof UButton && c.isShowing() && text.equals(textOf((UButton) c))) return (UButton) c;
			if (c instanceof Container) {
				UButton button = findButton((Container) c, text);
				if (button != null) return button;
			}
		}
		return null;
	}

	private static String textOf(UButton button) {
		try {
			// The button's text is read from its private field mText.
			Field field = UButton.class.getDeclaredField("mText");
			field.setAccessible(true);
			return (String) field.get(button);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes every window, answering Don't Save where one asks. */
	public static void closeAll() {
		AppController controller = start();
		while (controller.getWindowCount() > 0) {
			AppPlot plot = (AppPlot) controller.getWindowAt(controller.getWindowCount() - 1);
			// The clicker starts before the close message, so it is already waiting if the message
			// brings up a question.
			Clicker clicker = clickLater("Don't Save");
			plot.listenToMessage(103, 0);
			// The interrupt stops the clicker when no question came.
			clicker.interrupt();
		}
	}

	/** Counts the pixels of the plot panel in the window kind's own colours (sFirstColor on). */
	public static int countOwnColours(Plot plot) {
		try {
			// Both fields are public static ints on the window's class, read with a null instance.
			int first = plot.getClass().getField("sFirstColor").getInt(null);
			int number = plot.getClass().getField("sNumberOfColors").getInt(null);
			Color[] colours = new Color[number];
			for (int i = 0; i < number; i++) colours[i] = Plot.getColor(first + i);
			return countColour(plot.plotCanvas(), colours);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What a part of a window shows, painted by the part itself into an image: the panels draw
	 * off screen and paint the screen from that buffer, so this is the screen's picture. (With no
	 * window manager AWT can lose track of where a window is, so the screen is not read.)
	 */
	public static BufferedImage capture(Component part) {
		// A part with zero width or height makes the BufferedImage constructor throw
		// IllegalArgumentException.
		BufferedImage image = new BufferedImage(part.getWidth(), part.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			// Painting runs on the event thread, like the part's own painting.
			EventQueue.invokeAndWait(() -> {
				Graphics g = image.getGraphics();
				part.paint(g);
				g.dispose();
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return image;
	}

	/** Counts the pixels of these colours the component shows. */
	public static int countColour(Component component, Color... colours) {
		BufferedImage image = capture(component);
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				for (Color colour : colours) {
					// Each colour is tested separately, so a colour passed twice counts its pixels
					// twice.
					if ((image.getRGB(x, y) & 0xffffff) == (colour.getRGB() & 0xffffff)) count++;
				}
			}
		}
		return count;
	}

	/** The check item of that label in the named menu or submenu of a menu bar. */
	public static CheckboxMenuItem item(MenuBar bar, String menu, String label) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			CheckboxMenuItem item = item(bar.getMenu(i), menu, label);
			if (item != null) return item;
		}
		throw new AssertionError(menu + " " + label);
	}

	private static CheckboxMenuItem item(Menu menu, String name, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// Submenus are searched first. An item matches only when its direct parent menu has
			// the given name.
			if (menu.getItem(i) instanceof Menu) {
				CheckboxMenuItem item = item((Menu) menu.getItem(i), name, label);
				if (item != null) return item;
			} else if (menu.getLabel().equals(name) && menu.getItem(i).getLabel().equals(label)) {
				// An item with that label that is not a check item fails with ClassCastException.
				return (CheckboxMenuItem) menu.getItem(i);
			}
		}
		return null;
	}
}
