/*
 * Drives the Format menu and the colour dialog on Poincare windows (208) as a user would, and
 * checks the drawing by counting the pixels of a given colour. Menu items are changed by setting
 * their state and dispatching the event AWT would send. Colours live in Plot's shared slots, so a
 * test that changes one restores it. Every window is closed after each test.
 */
package chaos.plot;

import chaos.PlotReader;
import chaos.TestApp;
import chaos.controls.ColorControl;
import chaos.controls.SpinInput;
import chaos.dialogs.ColorDialog;
import chaos.plot.windows.Poincare;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Format menu, through its items as a user chooses them.
 */
class FormatTest {

	@AfterEach
	void closeWindows() {
		TestApp.closeAll();
	}

	@Test
	void noGridRedrawsWithoutTheGridAndChecksTheItem() {
		AppPlot plot = TestApp.open(208);
		// A new window's pairs are checked as soon as its first drawing ends.
		assertTrue(TestApp.item(plot.getMenuBar(), "Format", "Grid").getState());
		// Grid and No grid are a pair with one checked, like Captions and No captions.
		assertFalse(TestApp.item(plot.getMenuBar(), "Format", "No grid").getState());
		assertTrue(TestApp.item(plot.getMenuBar(), "Format", "Captions").getState());
		assertFalse(TestApp.item(plot.getMenuBar(), "Format", "No captions").getState());
		// Slot 1 is the grid colour, so its pixel count shows whether the grid is drawn.
		Color grid = Plot.getColor(1);
		assertTrue(TestApp.countColour(plot.plotCanvas(), grid) > 0);
		CheckboxMenuItem noGrid = TestApp.item(plot.getMenuBar(), "Format", "No grid");
		// State first, then the event, matching what a click does, so the handler sees "No grid"
		// already checked.
		noGrid.setState(true);
		noGrid.dispatchEvent(new ItemEvent(noGrid, ItemEvent.ITEM_STATE_CHANGED, noGrid, ItemEvent.SELECTED));
		TestApp.waitForDrawing(plot);
		// Counted after the redraw ends; before it the old grid could still be on screen.
		assertEquals(0, TestApp.countColour(plot.plotCanvas(), grid));
		assertFalse(TestApp.item(plot.getMenuBar(), "Format", "Grid").getState());
		assertTrue(noGrid.getState());
		TestApp.send(plot, 117);
	}

	@Test
	void colourChangedWithOkRedrawsTheOtherWindowOfThatKind() throws Exception {
		AppPlot other = TestApp.open(208);
		// Two windows of one kind: the colour is changed from plot and its effect checked on
		// other.
		AppPlot plot = TestApp.open(208);
		// The colour the other window shows most of.
		int slot = Poincare.sFirstColor;
		// The slot with the most pixels is chosen so its change is surely visible; if no colour is
		// found the first slot stays chosen.
		int most = 0;
		for (int i = Poincare.sFirstColor; i < Poincare.sFirstColor + Poincare.sNumberOfColors; i++) {
			int count = TestApp.countColour(other.plotCanvas(), Plot.getColor(i));
			if (count > most) {
				most = count;
				slot = i;
			}
		}
		Color old = Plot.getColor(slot);
		// The position of that slot's control among the dialog's ColorControls, counting from the
		// window's first colour.
		int control = slot - Poincare.sFirstColor;
		// A second thread plays the user, since code 111 does not return until the dialog closes,
		// as the read right after it shows.
		Thread user = new Thread(() -> {
			ColorDialog dialog = null;
			while (dialog == null) {
				for (Window window : Window.getWindows()) {
					if (window instanceof ColorDialog && window.isShowing()) dialog = (ColorDialog) window;
				}
				TestApp.sleep(100);
			}
			// A second for the dialog to lay out before its parts are measured and pressed.
			TestApp.sleep(1000);
			// A press on the up arrow of the first channel below 255.
			for (SpinInput spin : spins(components(dialog, ColorControl.class).get(control))) {
				// A channel already at 255 cannot go up, so the first one below it is pressed.
				if (spin.integerValue() < 255) {
					// 6 pixels in from the right edge and 3 down from the top is where the up
					// arrow is pressed.
					PlotReader.mouse(spin, spin.getWidth() - 6, 3, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
					break;
				}
			}
			TestApp.sleep(500);
			TestApp.clickLater("OK");
		});
		// A daemon thread, so a thread still waiting for a dialog does not keep the JVM running.
		user.setDaemon(true);
		user.start();
		plot.listenToMessage(111, 0);
		try {
			Color changed = Plot.getColor(slot);
			assertNotEquals(old, changed);
			TestApp.waitForDrawing(other);
			assertTrue(TestApp.countColour(other.plotCanvas(), changed) > 0);
			// No pixel may keep the old colour, so the whole window was redrawn and not just part
			// of it.
			assertEquals(0, TestApp.countColour(other.plotCanvas(), old));
		} finally {
			// Restored in finally because the slot is shared by every window and test.
			Plot.setColor(slot, old);
		}
	}

	private static List<SpinInput> spins(ColorControl control) {
		return components(control, SpinInput.class);
	}

	/**
	 * Depth first; a matching component is not searched inside, only containers that do not match.
	 */
	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			else if (c instanceof Container) found.addAll(components((Container) c, type));
		}
		return found;
	}
}
