/*
 * Checks that the Preferences menus change the controller and the menus of every open frame, that
 * code 101 puts the defaults back, and that savePreferences writes CFJ_Preferences, which a newly
 * built AppController reads. The second test replaces the controller, so the clean-up after each
 * test sends 101 through AppController.getInstance(), the latest one, after closing windows and
 * deleting the file. That way each test starts from defaults and no preferences file.
 */
package chaos.app;

import chaos.TestApp;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Preferences menu's items, the defaults item (101) and the preferences file.
 */
class PreferencesTest {

	/**
	 * Relative, so it lives in the working directory; the restarted controller picks values up
	 * from it only while it exists.
	 */
	private static final File FILE = new File("CFJ_Preferences");

	@AfterEach
	void restoreDefaults() {
		TestApp.closeAll();
		FILE.delete();
		AppController.getInstance().listenToMessage(101, 0);
	}

	@Test
	void eachItemChangesWhatItNamesAndDefaultsUndoThem() {
		AppController controller = TestApp.start();
		AppPlot plot = TestApp.open(208);
		MenuBar bar = plot.getMenuBar();
		// A new window's check items start from the controller's values.
		assertEquals(controller.getProportional(), TestApp.item(bar, "Preferences", "Proportional scroll bars").getState());
		assertEquals(controller.getHasExtension(), TestApp.item(bar, "Preferences", "Add \".cfj\" extension").getState());
		choose(TestApp.item(bar, "Window font", "12"));
		choose(TestApp.item(bar, "Plot font", "Serif"));
		choose(TestApp.item(bar, "Printing resolution", "300 dpi"));
		choose(TestApp.item(bar, "Preferences", "Proportional scroll bars"));
		choose(TestApp.item(bar, "Preferences", "Add \".cfj\" extension"));
		assertEquals(12, UPanel.getCurrentWindowFont().getSize());
		assertEquals("Serif", controller.getPlotFont().getName());
		assertEquals(300, controller.getPrintingDPI());
		// Proportional starts at the opposite of isClassicMac (see the check after the reset), so
		// one toggle makes it equal; on a machine that is not a classic Mac it goes from true to
		// false.
		assertEquals(!!UFrame.isClassicMac(), controller.getProportional());
		// Every frame's menus follow, the main frame's too.
		for (Frame frame : Frame.getFrames()) {
			// About frames and frames with no menu bar are left out, so every frame checked has
			// these two menus.
			if (frame.isShowing() && frame.getMenuBar() != null && !frame.getTitle().startsWith("About")) {
				assertTrue(TestApp.item(frame.getMenuBar(), "Window font", "12").getState(), frame.getTitle());
				assertTrue(TestApp.item(frame.getMenuBar(), "Printing resolution", "300 dpi").getState());
			}
		}
		// The extension is added on save.
		TestApp.pressLater(KeyEvent.VK_ENTER);
		plot.listenToMessage(105, 0);
		File saved = new File(plot.getTitle() + ".cfj");
		// delete returns true only if the file was there, so this both proves it was written and
		// removes it.
		assertTrue(saved.delete());
		Color grid = Plot.getColor(1);
		// Slot 1 is turned red so the reset can be seen to restore it to sGrey10; the saved colour
		// is put back at the end of the test.
		Plot.setColor(1, Color.red);
		controller.listenToMessage(101, 0);
		assertEquals(UFrame.getDefaultFontSize(), UPanel.getCurrentWindowFont().getSize());
		assertEquals(72, controller.getPrintingDPI());
		assertFalse(controller.getHasExtension());
		assertEquals(!UFrame.isClassicMac(), controller.getProportional());
		assertEquals(Plot.sGrey10, Plot.getColor(1));
		// The reset also moves the open window's check items, not only the controller's values.
		assertTrue(TestApp.item(bar, "Printing resolution", "72 dpi").getState());
		Plot.setColor(1, grid);
	}

	@Test
	void preferencesAreKeptInTheFileForTheNextStart() {
		AppController controller = TestApp.start();
		// Each value is off its default (72 dpi, no extension), so a new controller that only used
		// defaults would fail the checks.
		controller.setWindowFontSize(14);
		controller.setPlotFont(new Font("Monospaced", Font.PLAIN, 12));
		controller.setPrintingDPI(144);
		controller.setHasExtension(true);
		int slot = 5;
		// Colour (1, 2, 3) is checked again after the file is deleted, where it must be gone.
		Plot.setColor(slot, new Color(1, 2, 3));
		controller.savePreferences();
		// Built with the shown main frame's title; the next assertion shows the constructor makes
		// it the instance that getInstance returns.
		AppController restarted = new AppController(TestApp.mainFrame().getTitle());
		assertEquals(restarted, AppController.getInstance());
		assertEquals(14, restarted.getWindowFontSize());
		// Reading the file also sets the shared window font, not only the controller's field.
		assertEquals(14, UPanel.getCurrentWindowFont().getSize());
		assertEquals("Monospaced", restarted.getPlotFont().getName());
		assertEquals(144, restarted.getPrintingDPI());
		assertTrue(restarted.getHasExtension());
		assertEquals(new Color(1, 2, 3), Plot.getColor(slot));
		// With no file the defaults stand.
		FILE.delete();
		restarted = new AppController(TestApp.mainFrame().getTitle());
		assertEquals(72, restarted.getPrintingDPI());
		assertFalse(restarted.getHasExtension());
		assertNotEquals(new Color(1, 2, 3), Plot.getColor(slot));
	}

	private static void choose(CheckboxMenuItem item) {
		// The state is flipped before the event is sent, as AWT does for a click, so listeners
		// reading getState see the new value and SELECTED or DESELECTED matches it.
		item.setState(!item.getState());
		item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
			item.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}
}
