/*
 * Drives the application controller through listenToMessage with the numeric codes its menus send,
 * then checks the windows, menus, files and threads that result. Each test gets its own controller
 * from TestApp.start, and every window is closed after each test, so window counts start from
 * zero. Dialogs that a message opens are answered by helper threads, started before the message is
 * sent: pressLater, typeLater and clickLater. Codes 201 to 209 open the nine plot kinds, and the
 * same codes are checked against windowType and the saved files.
 */
package chaos.app;

import chaos.PlotReader;
import chaos.TestApp;
import chaos.plot.AppPlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The controller's jobs, driven through listenToMessage as the menus send them.
 */
class ControllerTest {

	/**
	 * Built once per test, since JUnit makes a new test instance for each test method; the file,
	 * About and quit tests send their codes to this instance.
	 */
	private final AppController mController = TestApp.start();

	@AfterEach
	void closeWindows() {
		// Without this the waits on getWindowCount() == 1 and the Windows menu's item count would
		// see windows left over from an earlier test.
		TestApp.closeAll();
	}

	@Test
	void eachNewWindowKindOpensAndDraws() {
		// Indexed by code - 201, so code 201 expects a title starting "Bifurcation_" and code 209
		// one starting "ReturnMaps_".
		String[] names = {"Bifurcation", "Fourier", "Graphical", "Iterate", "Iterate2d", "Lyapunov",
			"Orbits", "Poincare", "ReturnMaps"};
		for (int code = 201; code <= 209; code++) {
			AppPlot plot = TestApp.open(code);
			assertEquals(code, plot.windowType());
			assertTrue(plot.getTitle().startsWith(names[code - 201] + "_"), plot.getTitle());
			TestApp.send(plot, 1);									// Start
			// More than 20 colours of the plot's own must appear after Start; a window that only
			// drew its frame and axes stays below this count.
			assertTrue(TestApp.countOwnColours(plot) > 20, plot.getTitle() + " drew nothing");
			// Closed inside the loop, so only one plot window exists in each round.
			TestApp.closeAll();
		}
	}

	@Test
	void aSavedWindowOpensAgainWithTheSameSettings() throws Exception {
		for (int code = 201; code <= 209; code++) {
			AppPlot plot = TestApp.open(code);
			// After this message the reopened window must show "No grid" checked, so the round
			// trip has a setting off the default to carry.
			TestApp.send(plot, 118);								// a setting off its default
			// Queued before code 104, whose save dialog offers the window title; with Enter the
			// file lands in the working directory under that title, which is why new
			// File(plot.getTitle()) finds it.
			TestApp.pressLater(KeyEvent.VK_ENTER);					// the dialog offers the title
			plot.listenToMessage(104, 0);
			File file = new File(plot.getTitle());
			try {
				// Read before the window closes, so these bytes are the first save's, compared
				// later with the save made from the reopened window.
				byte[] saved = Files.readAllBytes(file.toPath());
				TestApp.closeAll();
				// The name is typed into the open-file dialog that code 100 shows.
				TestApp.typeLater(file.getName());
				mController.listenToMessage(100, 0);
				// Up to a minute, since the reopened window must also load and draw before it is
				// counted.
				TestApp.waitFor(() -> mController.getWindowCount() == 1, 60000);
				AppPlot opened = (AppPlot) mController.getWindowAt(0);
				TestApp.waitForDrawing(opened);
				assertEquals(code, opened.windowType());
				assertEquals(file.getName(), opened.getTitle());
				opened.listenToMessage(104, 0);						// named: saved with no dialog
				byte[] resaved = Files.readAllBytes(file.toPath());
				// The window's place (bytes 12-19) is left out: with no window manager AWT can
				// misreport where a window is.
				Arrays.fill(saved, 12, 20, (byte) 0);
				Arrays.fill(resaved, 12, 20, (byte) 0);
				// All bytes but the masked window place must match, so every other saved setting
				// survives the save, open and save again.
				assertArrayEquals(saved, resaved, opened.getTitle());
				assertTrue(TestApp.item(opened.getMenuBar(), "Format", "No grid").getState());
				TestApp.send(opened, 117);							// the default for new windows
				TestApp.closeAll();
			} finally {
				// Deleted in finally, so a failed assertion still leaves no saved plot in the
				// working directory.
				file.delete();
			}
		}
	}

	@Test
	void aFileThatIsNotOneGivesTheAlertAndNoWindow() throws Exception {
		File file = new File("Not_a_plot");
		// Plain text, so the file exists and can be chosen but cannot be read as a plot.
		Files.write(file.toPath(), "just some text".getBytes());
		try {
			// Started before code 100 so it can press OK on the alert the bad file raises;
			// ok.clicked shows the alert really came.
			TestApp.Clicker ok = TestApp.clickLater("OK");
			TestApp.typeLater(file.getName());
			mController.listenToMessage(100, 0);
			ok.join(5000);
			assertTrue(ok.clicked);
			// A second's pause gives a window that is wrongly opened time to appear before the
			// count is checked.
			TestApp.sleep(1000);
			assertEquals(0, mController.getWindowCount());
			// Every AWT frame is checked, so an AppPlot that is showing but not registered with
			// the controller also fails the test.
			for (Frame frame : Frame.getFrames()) assertFalse(frame instanceof AppPlot && frame.isShowing());
		} finally {
			file.delete();
		}
	}

	@Test
	void theWindowsMenuListsTheWindowsAndRaisesOne() {
		// Orbits (207) then Poincare (208); the Windows menu lists them in that opening order.
		AppPlot first = TestApp.open(207);
		AppPlot second = TestApp.open(208);
		Menu windows = menu(second.getMenuBar(), "Windows");
		assertEquals(2, windows.getItemCount());
		assertEquals(first.getTitle(), windows.getItem(0).getLabel());
		assertEquals(second.getTitle(), windows.getItem(1).getLabel());
		// Hidden, so that bringing it to the front shows it again.
		first.setVisible(false);
		MenuItem item = windows.getItem(0);
		// The event is dispatched straight to the item, as a menu choice delivers it, so the
		// controller's handler runs without a real menu being opened.
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
		assertTrue(first.isShowing());
		// The close below prompts about the unsaved window; this answer lets code 103 finish and
		// the window go.
		TestApp.clickLater("Don't Save");
		first.listenToMessage(103, 0);
		TestApp.waitFor(() -> mController.getWindowCount() == 1, 5000);
		// The remaining window's menu is read again after the close, so it must drop the closed
		// window's item too.
		assertEquals(1, menu(second.getMenuBar(), "Windows").getItemCount());
	}

	@Test
	void aboutOpensAndClosingItStopsTheAnimation() {
		mController.listenToMessage(102, 0);
		Frame about = aboutFrame();
		// The animation is seen as running when some thread is executing a method of Lorenz, found
		// from the stack traces.
		TestApp.waitFor(ControllerTest::lorenzRuns, 5000);
		about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
		TestApp.waitFor(() -> !about.isDisplayable(), 5000);
		// Once the box is disposed no thread may still be running Lorenz code.
		assertFalse(lorenzRuns());
		mController.listenToMessage(102, 0);					// a new box after closing
		Frame again = aboutFrame();
		assertNotSame(about, again);
		again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	void aClickAfterTheAnimationEndsRestartsIt() {
		mController.listenToMessage(102, 0);
		Frame about = aboutFrame();
		// The animation is the first child of the frame's first component.
		Component lorenz = ((Container) about.getComponent(0)).getComponent(0);
		try {
			// Ended: a paint no longer changes the picture ("Click to restart").
			TestApp.waitFor(() -> Arrays.equals(pixels(lorenz), pixels(lorenz)), 180000);
			// Only a press is sent, at a point well inside the animation.
			PlotReader.mouse(lorenz, 10, 10, MouseEvent.MOUSE_PRESSED);
			TestApp.sleep(1000);
			assertTrue(lorenzRuns());
		} finally {
			about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
		}
	}

	@Test
	void quitWithAnUnsavedWindowAndCancelKeepsItOpen() throws Exception {
		AppPlot plot = TestApp.open(207);
		TestApp.Clicker cancel = TestApp.clickLater("Cancel");
		// Quit with an unsaved plot open; the prompt's Cancel must stop the quit.
		mController.listenToMessage(110, 0);
		cancel.join(5000);
		assertTrue(cancel.clicked);
		assertFalse(mController.getIsQuitting());
		// The same window object is still the controller's first, not a copy or a reopened one.
		assertSame(plot, mController.getWindowAt(0));
		assertTrue(plot.isShowing());
	}

	/**
	 * The first menu with that label, or an AssertionError naming the label, so a missing menu
	 * fails the test with a readable message.
	 */
	private static Menu menu(MenuBar bar, String label) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getLabel().equals(label)) return bar.getMenu(i);
		}
		throw new AssertionError(label);
	}

	private static Frame aboutFrame() {
		for (Frame frame : Frame.getFrames()) {
			// Only a showing frame counts, so a closed About box that is still listed by
			// Frame.getFrames is not returned.
			if (frame.isShowing() && frame.getTitle().startsWith("About")) return frame;
		}
		throw new AssertionError("no About box");
	}

	private static int[] pixels(Component part) {
		BufferedImage image = TestApp.capture(part);
		// Row by row, with scansize equal to the width, so two captures of the same size compare
		// element for element.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private static boolean lorenzRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				// An exact class-name match: frames of nested or anonymous classes of Lorenz carry
				// other names with a "$" and are not counted.
				if (element.getClassName().equals(Lorenz.class.getName())) return true;
			}
		}
		return false;
	}
}
