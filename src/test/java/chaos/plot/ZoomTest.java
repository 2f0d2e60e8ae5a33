package chaos.plot;

import chaos.PlotReader;
import chaos.TestApp;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.awt.Point;
import java.util.Arrays;

import static chaos.PlotReader.axes;
import static chaos.PlotReader.click;
import static chaos.PlotReader.pressTool;
import static chaos.PlotReader.view;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The zoom tools and scroll bars of a 2-d plot (Iterate2d, Henon map), with the axis ranges read
 * from the position the window shows at its frame's corners, and the turning scroll bar of Orbits.
 */
class ZoomTest {

	// the standard tools: start, stop, default view, undo zoom, framed zoom, zoom in, zoom out ...
	private static final int DEFAULT_VIEW = 2, UNDO = 3, ZOOM_IN = 5, ZOOM_OUT = 6;
	/**
	 * The axes are {xmin, xmax, ymin, ymax}: spans of 3 in x and 1 in y.
	 */
	private static final double[] HOME = {-1.5, 1.5, -0.5, 0.5};

	@AfterEach
	void closeWindows() {
		TestApp.closeAll();
	}

	@Test
	void zoomInAndUndoThenZoomOutAndDefaultView() {
		AppPlot plot = henon();
		int[] home = view(plot).pixels();
		double[] in = zoom(plot, ZOOM_IN, HOME, 0.5, 0.1);
		// About 2.15 times smaller (widened to whole grid steps), around the point clicked.
		assertTrue(span(in, 0) < span(HOME, 0) / 1.5 && span(in, 1) < span(HOME, 1) / 1.5, str(in));
		assertTrue(in[0] < 0.5 && 0.5 < in[1] && in[2] < 0.1 && 0.1 < in[3], str(in));
		press(plot, UNDO);											// the same picture, axes and all
		// Undo must give back the first picture pixel for pixel.
		assertArrayEquals(home, view(plot).pixels());

		double[] twice = zoom(plot, ZOOM_IN, zoom(plot, ZOOM_IN, HOME, 0.5, 0.1), 0.5, 0.1);
		double[] out = zoom(plot, ZOOM_OUT, twice, 0.5, 0.1);
		assertTrue(span(out, 0) > 1.5 * span(twice, 0) && span(out, 1) > 1.5 * span(twice, 1),
			str(twice) + " -> " + str(out));
		// Zooming out once after two zooms in still shows less than the default view.
		assertTrue(span(out, 0) < span(HOME, 0), str(out));
		press(plot, DEFAULT_VIEW);
		assertArrayEquals(home, view(plot).pixels());
	}

	@Test
	void theScrollBarMovesAZoomedView() {
		AppPlot plot = henon();
		double[] in = zoom(plot, ZOOM_IN, HOME, 0, 0);
		Scroller horizontal = (Scroller) plot.getComponent(2);
		int value = horizontal.getValue();
		horizontal.incrementValue(1);								// as its right arrow does
		TestApp.send(plot, 90);
		double[] moved = axes(plot);
		assertEquals(value + 1, horizontal.getValue());
		assertTrue(moved[0] > in[0], str(in) + " -> " + str(moved));
		// Scrolling moves x only, keeping its span and leaving y unchanged.
		assertEquals(span(in, 0), span(moved, 0), 1e-9);
		assertArrayEquals(new double[] {in[2], in[3]}, new double[] {moved[2], moved[3]}, 1e-9);
	}

	@Test
	void aProportionalScrollBarTakesAnEmptyRange() {
		Scroller horizontal = (Scroller) henon().getComponent(2);
		horizontal.setProportional(true);
		// These arguments give a range with nothing to scroll, which must not move the value off
		// 1.
		horizontal.reset(1, 0, 1, 1);								// nothing to scroll, nothing shown
		assertEquals(1, horizontal.getValue());
	}

	@Test
	void theOrbitsTurningScrollBarReachesItsEndBeforeItWrapsRound() {
		AppPlot plot = TestApp.open(207);
		Scroller turn = (Scroller) plot.getComponent(2);			// the azimuth, 0 to 120
		// Stepped one at a time, as repeated presses of the arrow would do.
		for (int value = turn.getValue(); value > 0; value--) turn.incrementValue(-1);	// its left arrow
		assertEquals(0, turn.getValue());
		turn.incrementValue(-1);									// past the end: round to the other
		// The wrap lands on 119, not 120, which would be the same turn as 0.
		assertEquals(119, turn.getValue());
	}

	private static AppPlot henon() {
		AppPlot plot = TestApp.open(205);
		PlotReader.choose(plot, 8);
		// Makes sure each test starts from the default view.
		assertArrayEquals(HOME, axes(plot), 1e-9);
		return plot;
	}

	/** Chooses a zoom tool, clicks a data point of the plot, and returns the new axes. */
	private static double[] zoom(AppPlot plot, int tool, double[] axes, double x, double y) {
		press(plot, tool);
		// The click is placed using the axes passed in, which must be the ones the plot shows now.
		Point p = view(plot, axes).pixel(x, y);
		click(plot, p.x, p.y);
		return axes(plot);
	}

	private static void press(AppPlot plot, int tool) {
		// The tool index counts along the tool bar, which is the window's first component.
		pressTool(plot, (Tool) ((Container) plot.getComponent(0)).getComponent(tool));
	}

	private static double span(double[] axes, int axis) {
		return axes[2 * axis + 1] - axes[2 * axis];
	}

	private static String str(double[] axes) {
		return Arrays.toString(axes);
	}
}
