/*
 * Checks the numbers Maps produces against closed forms. The logistic fixed point must be 1 - 1/a
 * with derivative 2 - a, the tent map's exponent log a, and the two Henon fixed points must be
 * saddles at their formula positions. Also checked are the out-of-range flag and the bits set for
 * a period-2 orbit. Each test builds its own Maps and chooses a map before any call.
 */
package chaos.calculation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapsTest {

	@Test
	void logisticFixedPointAndDerivative() {
		Maps maps = new Maps();
		maps.setMap(Maps.LOGISTIC);
		double a = maps.paramValue(0);
		// point[0] is the starting guess near the fixed point; on return point[1] holds the
		// derivative, as the asserts read it.
		double[] point = {0.73, 0.73};
		assertEquals(1, maps.findFixedPoint(point, 1, 0.001));
		// For f(x) = a x (1 - x), a fixed point solves 1 = a (1 - x), so x = 1 - 1/a; f'(x) = a (1
		// - 2x) = 2 - a there. With a = 3.7, for example, x = 0.7297 and f' = -1.7.
		assertEquals(1.0 - 1.0 / a, point[0], 1e-12);
		assertEquals(2.0 - a, point[1], 1e-9);

		// as a point of f^2 it keeps its smallest period, with the derivative of f^2
		point[0] = 0.7295;
		assertEquals(1, maps.findFixedPoint(point, 2, 0.001));
		assertEquals(1.0 - 1.0 / a, point[0], 1e-12);
		// By the chain rule the derivative of f^2 at a fixed point of f is f'(x) squared, while
		// the returned period stays 1.
		assertEquals((2.0 - a) * (2.0 - a), point[1], 1e-9);
	}

	@Test
	void tentExponentIsLogA() {
		Maps maps = new Maps();
		maps.setMap(Maps.TENT);
		double[] value = {maps.variableDefault(0), 0.0};
		// 100 iterations first take the orbit past its start, and the exponent is then averaged
		// over 10000 more.
		maps.calculateFunction(value, 100);
		assertEquals(Math.log(maps.paramValue(0)), maps.calculateExponent(value, 10000, true), 1e-12);
		assertFalse(maps.outOfRange());
	}

	@Test
	void henonFixedPointsAreSaddles() {
		Maps maps = new Maps();
		maps.setMap(Maps.HENON);
		double a = maps.paramValue(0);
		double b = maps.paramValue(1);
		int width = 150;
		int height = 100;
		// One column takes 100 / 32 + 1 = 4 ints, 128 bits, enough for the 101 rows 0 to 100.
		int words = height / 32 + 1;
		int[][] zeroCurves = {new int[words * (width + 1)], new int[words * (width + 1)]};
		double[] cache = new double[4 * (height + 1)];
		FixedPoint[] list = new FixedPoint[0];
		for (int column = 0; column <= width; column++) {
			// Called once for each column from 0 to 150, over x in [-1.5, 1.5] and y in [-0.5,
			// 0.5]; the list returned is passed back in so points found in earlier columns are
			// kept.
			list = maps.calculateFixedPoints(1, column, words, -1.5, 1.5, -0.5, 0.5, width, height, zeroCurves, cache, list);
		}

		// x = (-(1 - b) +- sqrt((1 - b)^2 + 4a)) / 2a, y = b x
		assertEquals(2, list.length);
		double root = Math.sqrt((1 - b) * (1 - b) + 4 * a);
		double[] expected = {(-(1 - b) - root) / (2 * a), (-(1 - b) + root) / (2 * a)};
		for (int k = 0; k < 2; k++) {
			FixedPoint point = list[k];
			// Column to x: 150 columns over a width of 3 make 0.02 per column, the tolerance used
			// below.
			double x = -1.5 + 3.0 * point.kxPos() / width;
			double y = -0.5 + 1.0 * point.kyPos() / height;
			assertEquals(expected[k], x, 3.0 / width);
			assertEquals(b * expected[k], y, 1.0 / height);
			assertEquals(1, point.period());
			assertFalse(point.stable());
		}

		// the same points from Newton's method, with one eigenvalue outside the unit circle
		double[] refined = new double[6];
		for (double x : expected) {
			// Each start is 0.01 off the true point, so Newton's method has to converge over its
			// eight steps.
			double px = x + 0.01;
			double py = b * x - 0.01;
			for (int i = 0; i < 8; i++) {
				maps.refineFixedPoint(refined, 1, px, py);
				px = refined[0];
				py = refined[1];
			}
			assertEquals(x, px, 1e-12);
			assertEquals(b * x, py, 1e-12);
			assertEquals(-2 * a * x, refined[2], 1e-9);
			// The Henon Jacobian has trace -2ax, which refined[2] must equal; refined[3] is taken
			// as the term under the square root, so this is the larger eigenvalue's size.
			double largest = 0.5 * (Math.abs(refined[2]) + Math.sqrt(refined[3]));
			assertTrue(largest > 1.0);
		}
	}

	@Test
	void divergingOrbitIsOutOfRange() {
		Maps maps = new Maps();
		maps.setMap(Maps.LOGISTIC);
		// With a = 4.5 the logistic map sends points out of [0, 1] and the orbit diverges.
		maps.resetParamValue(0, 4.5);
		double[] value = {0.3, 0.0};
		assertTrue(maps.calculateFunction(value, 100));
		assertTrue(maps.outOfRange());
		// The value is still within 10 of zero, so the iteration stopped once out of range rather
		// than running to overflow.
		assertTrue(Math.abs(value[0]) <= 10.0);

		// the flag describes the last call only
		maps.resetParamValue(0, 3.7);
		value[0] = 0.3;
		assertFalse(maps.calculateFunction(value, 100));
		assertFalse(maps.outOfRange());

		maps.setMap(Maps.HENON);
		double[] point = {1.5, 0.5};
		// From the corner (1.5, 0.5) the Henon orbit escapes, so no pixel is set and the flag is
		// raised.
		assertEquals(0, maps.calculatePixels(point, 100, -1.5, 1.5, -0.5, 0.5, 10, 10, 1, new int[11]));
		assertTrue(maps.outOfRange());
	}

	@Test
	void pixelBitsOfPeriodTwoOrbit() {
		// at a = 1 + sqrt(5) the logistic map has the superstable orbit 0.5, a/4 = 0.809
		Maps maps = new Maps();
		maps.setMap(Maps.LOGISTIC);
		// a = 1 + sqrt(5), about 3.236.
		maps.resetParamValue(0, 1.0 + Math.sqrt(5.0));
		double[] value = {0.3, 0.0};
		maps.calculateFunction(value, 100);
		int height = 100;
		int words = height / 32 + 1;
		int[] pixels = new int[3 * words];
		assertEquals(50, maps.calculatePixels(value, 50, 0.0, 1.0, height, pixels, words));

		// rows 50 and 81 of the second column: bit 18 of word 1 and bit 17 of word 2
		int[] expected = new int[3 * words];
		// Row 50 = 32 + 18 and row 81 = 2 * 32 + 17, and the second column starts at index words.
		expected[words + 1] = 1 << 18;
		expected[words + 2] = 1 << 17;
		assertArrayEquals(expected, pixels);
		assertFalse(maps.outOfRange());
	}
}
