package chaos.plot.windows;

import chaos.PlotReader.View;
import chaos.TestApp;
import chaos.controlpanel.CPInput;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static chaos.PlotReader.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plot windows' own tools, used through the windows the controller opens: tools pressed and
 * plots clicked with the mouse events a user gives them, and each result read from what the window
 * shows: the plot's own colours where it draws, the prompt line's text where it gives a number.
 */
class WindowToolsTest {

	@AfterEach
	void closeWindows() {
		TestApp.closeAll();
	}

	@Test
	void bifurcationOrbitsToolMarksStableAndUnstableOrbitsOfA1dAndA2dMap() {
		AppPlot plot = TestApp.open(201);
		choose(plot, 0);											// Logistic
		Color[] stable = slots(Bifurcation.sFirstColor, 1, 3);		// alone or on final states
		Color[] unstable = slots(Bifurcation.sFirstColor, 2, 4);
		// Before the tool is pressed none of its colours appear, so what is found afterwards comes
		// from the tool.
		assertEquals(0, view(plot).count(join(stable, unstable)));
		press(plot, 1);												// periodic orbits
		View view = view(plot, 2.8, 4, 0, 1);
		// The fixed point 1 - 1/a is stable up to a = 3, then unstable beside a stable 2-cycle.
		assertTrue(view.shows(2.9, 1 - 1 / 2.9, stable));
		assertTrue(view.shows(3.2, 1 - 1 / 3.2, unstable));
		assertFalse(view.shows(3.2, 1 - 1 / 3.2, stable));
		// For the logistic map at a = 3.2, p = a + 1 = 4.2 and q = (a + 1)(a - 3) = 4.2 × 0.2 =
		// 0.84.
		for (double x : cycle2(3.2, 4.2, 4.2 * 0.2)) assertTrue(view.shows(3.2, x, stable));

		choose(plot, 8);											// Henon, b = 0.3: the 2-d search
		assertEquals(0, view(plot).count(join(stable, unstable)));
		press(plot, 1);
		view = view(plot, 0, 1.4, -1.5, 1.5);
		// The fixed point (-0.7 + sqrt(0.49 + 4a)) / 2a is stable up to a = 0.3675.
		assertTrue(view.shows(0.2, (-0.7 + Math.sqrt(0.49 + 0.8)) / 0.4, stable));
		assertTrue(view.shows(0.6, (-0.7 + Math.sqrt(0.49 + 2.4)) / 1.2, unstable));
		// With b = 0.3 the Henon 2-cycle has p = 1 - b = 0.7 and q = 4a - 3(1 - b)^2. At a = 0.6
		// that is 2.4 - 1.47 = 0.93.
		for (double x : cycle2(0.6, 0.7, 2.4 - 3 * 0.49)) assertTrue(view.shows(0.6, x, stable));
	}

	@Test
	void fourierSpectrumRunsFromZeroToHalfAndThePointToolsRedrawIt() {
		AppPlot plot = TestApp.open(202);
		choose(plot, 0);
		Color own = Plot.getColor(Fourier.sFirstColor);
		View view = view(plot, -0.1, 0.6, -100, 0);
		List<Point> drawn = view.find(own);							// frequencies 0 to Nyquist's 0.5
		assertEquals(0, view.x(drawn.get(0).x), 0.01);
		assertEquals(0.5, view.x(drawn.get(drawn.size() - 1).x), 0.01);
		press(plot, 0);												// large points off
		int joined = view(plot).find(own).size();
		press(plot, 1);												// join points off
		int points = view(plot).find(own).size();
		// Each tool turned off must lower the count. The floor of 100 keeps an empty view from
		// passing.
		assertTrue(drawn.size() > joined && joined > points && points > 100,
			drawn.size() + " " + joined + " " + points);
		field(plot, 0).setText("3.9");								// a new a, with an odd count refused
		field(plot, 7).setText("3001");
		TestApp.send(plot, 1);
		assertTrue(view(plot).find(own).size() > 100);				// the spectrum at the new a
	}

	@Test
	void graphicalFixedPointToolFindsTheLogisticFixedPointUnderAClick() {
		AppPlot plot = TestApp.open(203);
		choose(plot, 0);											// a = 3.7
		press(plot, 0);												// fixed point info (20)
		assertEquals(32, plot.getZoomType());
		double fixed = 1 - 1 / 3.7;
		Point near = view(plot, 0, 1, 0, 1).pixel(fixed + 0.01, fixed + 0.01);
		click(plot, near.x, near.y);
		Matcher m = waitForPrompt(plot, "Graph 1: +Fixed point \\(P(\\d+)\\) +(\\S+) +Derivative +(\\S+)");
		assertEquals(1, Integer.parseInt(m.group(1)));
		assertEquals(fixed, Double.parseDouble(m.group(2)), 1e-9);
		// The logistic derivative a(1 - 2x) at x = 1 - 1/a is 2 - a, here -1.7.
		assertEquals(2 - 3.7, Double.parseDouble(m.group(3)), 1e-9);
	}

	@Test
	void iterateDensityOfTheTentMapAndItsExponentLnA() {
		AppPlot plot = TestApp.open(204);
		choose(plot, 1);											// Tent, a = 1.5
		plot.listenToMessage(52, 1);								// the Density tab
		TestApp.waitForDrawing(plot);
		Color own = Plot.getColor(Iterate.sFirstColor);
		View view = view(plot, 0, 1, 0, 5);
		// The density lives on [a(1 - a/2), a/2] = [0.375, 0.75] and integrates to 1.
		List<Point> drawn = view.find(own);
		assertEquals(0.375, view.x(drawn.get(0).x), 0.01);
		assertEquals(0.75, view.x(drawn.get(drawn.size() - 1).x), 0.01);
		// Each pixel covers 5 / (width × height) of the view's 1 by 5 area, so the count of lit
		// pixels times that is the area the drawing covers. For a density that area should be its
		// integral, 1, within 5%.
		assertEquals(1, drawn.size() * 5.0 / (view.frame().width * (double) view.frame().height), 0.05);
		press(plot, 2);												// Lyapunov exponent (19)
		Matcher m = waitForPrompt(plot, "Lyapunov exponent: +(\\S+)");
		// The tent map's slope is ±a everywhere, so every orbit's exponent is ln a.
		assertEquals(Math.log(1.5), Double.parseDouble(m.group(1)), 1e-4);
	}

	@Test
	void iterate2dBasinsFixedPointsZeroCurvesBoxCountAndExponentsOfHenon() {
		AppPlot plot = TestApp.open(205);
		choose(plot, 8);											// a = 1.4, b = 0.3
		double[] axes = {-1.5, 1.5, -0.5, 0.5};
		int first = Iterate2d.sFirstColor;
		int orbit = view(plot, axes).find(Plot.getColor(first)).size();
		assertTrue(orbit > 500, "orbit " + orbit);

		press(plot, 4);												// basins
		View view = view(plot, axes);
		Color bounded = view.colourAt(0, 0);						// goes to the attractor
		Color escaping = view.colourAt(-1.4, -0.4);					// goes off to infinity
		List<Color> basins = Arrays.asList(slots(first, 1, 3, 4, 5));
		assertTrue(basins.contains(bounded) && basins.contains(escaping), bounded + " " + escaping);
		assertNotEquals(bounded, escaping);
		press(plot, 4);

		press(plot, 2);												// fixed points: two saddles
		view = view(plot, axes);
		// The fixed points solve a x^2 + (1 - b) x - 1 = 0 with y = b x. Here 4a = 5.6 and 2a =
		// 2.8.
		double root = Math.sqrt(0.49 + 5.6);
		for (double x : new double[] {(-0.7 + root) / 2.8, (-0.7 - root) / 2.8}) {
			assertTrue(view.shows(x, 0.3 * x, slots(first, 7)), "fixed point " + x);
		}
		assertEquals(0, view.find(slots(first, 6)).size());

		press(plot, 1);												// zero curves
		view = view(plot, axes);
		// From x = 1 - a x^2 + y, y = x - 1 + 1.4 x^2. At x = -1.3 that is 0.066.
		assertTrue(view.shows(-1.3, -1.3 - 1 + 1.4 * 1.69, slots(first, 1)));		// x = f(x, y)
		assertTrue(view.shows(1.2, 0.3 * 1.2, slots(first, 3)));					// y = g(x, y)

		press(plot, 5);												// box count, boxes of 0.001
		Matcher m = waitForPrompt(plot, "Orbit 1: +Box count (\\d+) with box dimension (\\S+)");
		assertEquals(0.001, Double.parseDouble(m.group(2)), 1e-12);
		// The boxes are smaller than pixels: at least one to a lit pixel, at most one to a point.
		int boxes = Integer.parseInt(m.group(1));
		assertTrue(boxes >= orbit && boxes <= 100000, "boxes " + boxes);

		press(plot, 6);												// exponents
		m = waitForPrompt(plot, "Orbit 1: Lyapunov exponents: +(\\S+), +(\\S+)");
		double largest = Double.parseDouble(m.group(1));
		assertEquals(0.42, largest, 0.01);
		// The Henon Jacobian has determinant -b, so the two exponents add up to ln 0.3 ≈ -1.204.
		assertEquals(Math.log(0.3) - largest, Double.parseDouble(m.group(2)), 1e-5);
		field(plot, 4).setText("0.1");								// orbit 1's y edited: not its exponents
		press(plot, 6);
		assertFalse(prompt(plot).contains("exponents"), prompt(plot));
		editThenFixedPointInfoRedraws(plot, "1.3");					// a edited
	}

	@Test
	void iterate2dBoxCountOfAnOrbitThatLeavesTheTopOfTheView() {
		AppPlot plot = TestApp.open(205);
		choose(plot, 11);											// standard map
		List<CPInput> fields = new ArrayList<>();
		collect(plot, fields);
		fields.get(0).setText("6");									// a = 6: y leaves [-4, 4]
		TestApp.send(plot, 1);										// Start
		fields.get(fields.size() - 1).setText("0.03125");			// box size: 256 boxes span 8
		press(plot, 5);												// box count
		waitForPrompt(plot, "Orbit 1: +Box count \\d+ with box dimension 0.03125");
	}

	@Test
	void lyapunovExponentOfTheLogisticMapAgainstA() {
		AppPlot plot = TestApp.open(206);
		choose(plot, 0);
		Color own = Plot.getColor(Lyapunov.sFirstColor);
		View view = view(plot, 2.8, 4, -1, 1);
		// At the fixed point the exponent is ln|2 - a| = ln 0.9 at a = 2.9.
		assertEquals(Math.log(0.9), view.curveAt(2.9, own), 0.03);				// fixed point
		// On the 2-cycle the product of the derivatives is 4 + 2a - a^2 = 4 + 6.4 - 10.24 = 0.16.
		// That product is taken over two steps, hence the half.
		assertEquals(0.5 * Math.log(0.16), view.curveAt(3.2, own), 0.03);		// 2-cycle
		assertTrue(view.curveAt(3.9, own) > 0.3);								// chaos
	}

	@Test
	void orbitsDrawsTheLorenzTrajectoryAndSetInitialStartsFromItsEnd() {
		AppPlot plot = TestApp.open(207);
		choose(plot, 100);											// Lorenz
		Color own = Plot.getColor(Orbits.sFirstColor);
		assertTrue(view(plot).count(own) > 1000);
		int[] before = view(plot).pixels();
		assertEquals(Arrays.asList("15.0", "10.0", "40.0"), initialValues(plot));
		TestApp.send(plot, 3);										// default view, as it is
		assertTrue(tool(plot, 4).getState(), "smoothing, on by default, stays on");
		press(plot, 7);												// set initial point (31)
		List<String> end = initialValues(plot);
		double x = Double.parseDouble(end.get(0));
		double y = Double.parseDouble(end.get(1));
		double z = Double.parseDouble(end.get(2));
		assertTrue(Math.abs(x) < 25 && Math.abs(y) < 30 && z > 0 && z < 50, end.toString());
		// The initial point must have moved to where the trajectory ended, not stayed at the
		// defaults.
		assertNotEquals(Arrays.asList(15.0, 10.0, 40.0), Arrays.asList(x, y, z));
		assertFalse(Arrays.equals(before, view(plot).pixels()));
		assertTrue(view(plot).count(own) > 1000);

		// With r = 500 the orbit ends past the initial z's limit of 300, which the field then takes.
		field(plot, 0).setText("500");
		TestApp.send(plot, 61);
		press(plot, 7);
		assertEquals("300.0", initialValues(plot).get(2));
	}

	@Test
	void orbitsDrawsAgainAfterAStartThatWentOutOfRange() {
		AppPlot plot = TestApp.open(207);
		choose(plot, 101);											// Rossler
		List<CPInput> fields = new ArrayList<>();
		collect(plot, fields);
		int[] before = view(plot).pixels();
		// The first Start, from 30, runs out of range. The second, from 5, must still leave a
		// drawing that differs from the one before either.
		for (String value : new String[] {"30", "5"}) {				// from 30, 30, 30 it runs off
			// Fields 5 to 7 hold the initial x, y and z, after the parameters, total time and
			// phase.
			for (CPInput field : fields.subList(5, 8)) field.setText(value);
			TestApp.send(plot, 1);									// Start
		}
		assertFalse(Arrays.equals(before, view(plot).pixels()));
		assertTrue(view(plot).count(Plot.getColor(Orbits.sFirstColor)) > 1000);
	}

	@Test
	void poincareSectionOfThePendulumWithExponentsAndFixedPoints() {
		AppPlot plot = TestApp.open(208);
		choose(plot, 102);											// driven pendulum, damping c = 0.5
		int first = Poincare.sFirstColor;
		assertTrue(view(plot).count(Plot.getColor(first)) > 30);
		press(plot, 6);												// exponents
		Matcher m = waitForPrompt(plot, "Lyapunov exponents: +(\\S+), +(\\S+)");
		double largest = Double.parseDouble(m.group(1));
		assertTrue(largest > 0, "chaotic: " + largest);
		// The flow shrinks areas by exp(-c t), so the exponents add up to -c.
		assertEquals(-0.5, largest + Double.parseDouble(m.group(2)), 0.005);
		press(plot, 2);												// fixed points
		assertTrue(view(plot).count(slots(first, 6, 7)) > 20);
		editThenFixedPointInfoRedraws(plot, "0.4");					// c edited
	}

	@Test
	void poincareTakesAnEditAfterItsFirstDrawingIsStoppedWhileComputingSections() {
		TestApp.start().listenToMessage(208, 0);					// listed when its drawing ends
		// Takes the first showing Poincare window. get() throws if there is none.
		Plot plot = (Plot) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Poincare && f.isShowing())
			.findFirst().get();
		// Wait first for the drawing to be under way, so the stop lands in the middle of it rather
		// than after it.
		TestApp.waitFor(() -> !plot.plotCanvas().drawingComplete(), 60000);
		plot.listenToMessage(2, 0);									// stop, in the sections
		TestApp.waitFor(() -> plot.plotCanvas().drawingComplete(), 60000);
		// Appending a digit makes the text differ from what was there, whatever that was.
		field(plot, 0).setText(field(plot, 0).getText() + "1");		// the first parameter edited
		TestApp.send(plot, 1);
		assertTrue(view(plot).count(Plot.getColor(Poincare.sFirstColor)) > 30);
	}

	@Test
	void returnMapsOfTheLogisticMapLieOnItsParabolaAndOfRosslerOnACurve() {
		AppPlot plot = TestApp.open(209);
		choose(plot, 0);											// a = 3.7
		Color own = Plot.getColor(ReturnMaps.sFirstColor);
		field(plot, 4).setText("1201");								// discard the 1201 iterates stored so far
		TestApp.send(plot, 1);
		View view = view(plot, axes(plot));							// scaled to the orbit
		List<Point> points = view.find(own);
		assertTrue(points.size() > 100, "points " + points.size());
		for (Point p : points) {
			boolean on = false;
			// Five samples across the pixel's width, each allowed one pixel of vertical slack,
			// since the parabola is steep near its ends.
			for (double dx = -0.5; dx <= 0.5; dx += 0.25) {
				double x = view.x(p.x + dx);
				on |= Math.abs(view.pixel(x, 3.7 * x * (1 - x)).y - p.y) <= 1;
			}
			assertTrue(on, "off the parabola at " + p);
		}

		choose(plot, 101);											// Rossler, x at successive sections
		Map<Integer, int[]> rows = new HashMap<>();
		for (Point p : view(plot).find(own)) {
			// Each column keeps the lowest and highest row lit in it. A thin curve keeps that
			// spread small.
			int[] r = rows.computeIfAbsent(p.x, k -> new int[] {p.y, p.y});
			r[0] = Math.min(r[0], p.y);
			r[1] = Math.max(r[1], p.y);
		}
		assertTrue(rows.size() > 30, "columns " + rows.size());
		// Nearly one-dimensional: one x(k+1) to each x(k).
		for (int[] r : rows.values()) assertTrue(r[1] - r[0] <= 4, Arrays.toString(r));
	}

	/**
	 * One colour for each offset from first, in the order given.
	 */
	private static Color[] slots(int first, int... offsets) {
		Color[] colours = new Color[offsets.length];
		for (int i = 0; i < offsets.length; i++) colours[i] = Plot.getColor(first + offsets[i]);
		return colours;
	}

	/**
	 * The colours of a, followed by those of b.
	 */
	private static Color[] join(Color[] a, Color[] b) {
		Color[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The 2-cycle x = (p ± sqrt(q)) / 2a of a map with parameter a (logistic p = a + 1, q = (a + 1)(a - 3)). */
	private static double[] cycle2(double a, double p, double q) {
		// The first root takes +sqrt(q). A negative q gives NaN for both.
		return new double[] {(p + Math.sqrt(q)) / (2 * a), (p - Math.sqrt(q)) / (2 * a)};
	}

	/** An edit of the first parameter, then the fixed point info tool, draws the plot again. */
	private static void editThenFixedPointInfoRedraws(Plot plot, String value) {
		// The pixels are taken before the edit, so an edit that left the picture unchanged fails
		// the check.
		int[] before = view(plot).pixels();
		field(plot, 0).setText(value);
		press(plot, 0);
		assertFalse(Arrays.equals(before, view(plot).pixels()));
	}

	/** The control panel's input field i, in the order the window makes them. */
	private static CPInput field(Plot plot, int i) {
		List<CPInput> fields = new ArrayList<>();
		collect(plot, fields);
		return fields.get(i);
	}

	/** The texts of the initial-value fields showing in the control panel. */
	private static List<String> initialValues(Plot plot) {
		List<CPInput> fields = new ArrayList<>();
		collect(plot, fields);
		List<String> texts = new ArrayList<>();
		// After parameters, total time and the (hidden) phase: x, y, z of orbit 1.
		for (CPInput field : fields.subList(5, fields.size())) {
			// Hidden and empty fields are skipped, so only the shown coordinates of orbit 1
			// remain.
			if (field.isShowing() && !field.getText().isEmpty()) texts.add(field.getText());
		}
		return texts;
	}

	/**
	 * Depth first in component order. field(i) relies on this order for its indices.
	 */
	private static void collect(Container container, List<CPInput> fields) {
		for (Component c : container.getComponents()) {
			if (c instanceof CPInput) fields.add((CPInput) c);
			else if (c instanceof Container) collect((Container) c, fields);
		}
	}
}
