package chaos;

import chaos.controls.Tool;
import chaos.plot.Plot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Uses a plot window as a user does: tools pressed and plots clicked with the mouse events a user
 * gives them, and results read from what the window shows: its picture, the axes of its frame and
 * the prompt line's text.
 */
public final class PlotReader {

	private PlotReader() {
	}

	/** Chooses a map or ODE as the window's Choose list does, and waits for the drawing. */
	public static void choose(Plot plot, int id) {
		plot.listenToMessage(51, id);
		TestApp.waitForDrawing(plot);
	}

	/** The window's own tool number i (after Start, Stop, Default view and, in 2-d, the zooms). */
	public static Tool tool(Plot plot, int i) {
		return (Tool) ((Container) plot.getComponent(0)).getComponent((plot.plot2d() ? 9 : 3) + i);
	}

	/** Presses and releases the mouse on own tool i, as a click does, and waits for the drawing. */
	public static void press(Plot plot, int i) {
		pressTool(plot, tool(plot, i));
	}

	public static void pressTool(Plot plot, Tool tool) {
		// Point 10, 10 lies inside the tool. The press and release come with no move, as a click
		// without motion.
		mouse(tool, 10, 10, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
		TestApp.waitForDrawing(plot);
	}

	/** Clicks at x, y of the plot panel and waits for any drawing it starts. */
	public static void click(Plot plot, int x, int y) {
		// A move comes first, as a real pointer's does, so the panel knows the position before the
		// press.
		mouse(plot.plotCanvas(), x, y, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
		TestApp.waitForDrawing(plot);
	}

	/**
	 * Gives the component the mouse events a user's mouse gives it there. (They are sent to the
	 * component rather than made with a Robot: with no window manager AWT can lose track of where
	 * a new window is on the screen, and the Robot then misses it.)
	 */
	public static void mouse(Component target, int x, int y, int... ids) {
		try {
			// The events are dispatched on the event thread, so their listeners run there. The
			// call returns only after all of them are handled.
			EventQueue.invokeAndWait(() -> {
				for (int id : ids) {
					// Only the press carries the button-down mask: at release the button is
					// already up. A move has no button.
					int modifiers = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
					int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
					target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y,
						1, false, button));
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a plot shows now, with the axis ranges {xMin, xMax, yMin, yMax} of its frame. */
	public static View view(Plot plot, double... axes) {
		return new View(TestApp.capture(plot.plotCanvas()), axes);
	}

	/** The axis ranges {xMin, xMax, yMin, yMax} the window reports at its frame's corners. */
	public static double[] axes(Plot plot) {
		Rectangle f = view(plot).frame();
		double[] topLeft = position(plot, f.x, f.y);
		double[] bottomRight = position(plot, f.x + f.width, f.y + f.height);
		// The top-left corner gives xMin and yMax, and the bottom-right corner gives xMax and
		// yMin, because screen rows grow downward.
		return new double[] {topLeft[0], bottomRight[0], bottomRight[1], topLeft[1]};
	}

	/** The data position the prompt line shows with the mouse at x, y of the plot panel. */
	public static double[] position(Plot plot, int x, int y) {
		// An alert holds the prompt line for a few moves.
		for (int i = 0; i < 8; i++) {
			mouse(plot.plotCanvas(), x, y, MouseEvent.MOUSE_MOVED);
			// matches() requires the whole prompt text to fit the pattern, so any other message is
			// not read as a position.
			Matcher m = Pattern.compile("Position: +(\\S+) +(\\S+)").matcher(prompt(plot));
			if (m.matches()) return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
		}
		throw new AssertionError("no position shown: " + prompt(plot));
	}

	/** The picture of a plot panel, its frame (the black rectangle) and the frame's axes. */
	public static final class View {
		public final BufferedImage image;
		private Rectangle frame;
		public final double[] axes;

		View(BufferedImage image, double[] axes) {
			this.image = image;
			this.axes = axes;
		}

		/**
		 * The plot's frame: the outermost rows and columns drawn over more than half their length
		 * (the frame's black lines, or what the plot drew over them), not counting the grid.
		 */
		public Rectangle frame() {
			if (frame != null) return frame;
			int w = image.getWidth();
			int h = image.getHeight();
			int[] columns = new int[w];
			int[] rows = new int[h];
			// Grid lines are skipped, since they can span the plot like the frame does.
			int grid = Plot.getColor(1).getRGB() & 0xffffff;
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					int rgb = image.getRGB(x, y) & 0xffffff;
					if (rgb != 0xffffff && rgb != grid) {
						columns[x]++;
						rows[y]++;
					}
				}
			}
			int left = -1, right = -1, top = -1, bottom = -1;
			for (int x = 0; x < w; x++) {
				// A column must be drawn on more than half the height. For example, with h = 400
				// it needs at least 201 pixels.
				if (columns[x] > h / 2) {
					if (left < 0) left = x;
					right = x;
				}
			}
			for (int y = 0; y < h; y++) {
				if (rows[y] > w / 2) {
					if (top < 0) top = y;
					bottom = y;
				}
			}
			if (left < 0 || top < 0) throw new AssertionError("no plot frame");
			// The width is right - left, so the frame's lines are at left and at left + width,
			// both inclusive.
			frame = new Rectangle(left, top, right - left, bottom - top);
			return frame;
		}

		/** The pixel of a data point, as the plot maps it. */
		public Point pixel(double x, double y) {
			// Rows are flipped, so yMin maps to the frame's bottom row. For example, with axes {0,
			// 10, 0, 5} and a frame at (20, 30) of size 100 by 50, the point (5, 2.5) maps to the
			// pixel (70, 55).
			return new Point(frame().x + (int) Math.round((x - axes[0]) / (axes[1] - axes[0]) * frame().width),
				frame().y + frame().height - (int) Math.round((y - axes[2]) / (axes[3] - axes[2]) * frame().height));
		}

		/**
		 * This is the inverse of pixel() without rounding, so fractional columns are allowed.
		 */
		public double x(double column) {
			return axes[0] + (column - frame().x) * (axes[1] - axes[0]) / frame().width;
		}

		public double y(double row) {
			return axes[2] + (frame().y + frame().height - row) * (axes[3] - axes[2]) / frame().height;
		}

		public boolean has(int x, int y, Color... colours) {
			for (Color c : colours) if ((image.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) return true;
			return false;
		}

		/** Whether one of the colours shows within 2 pixels of a data point. */
		public boolean shows(double x, double y, Color... colours) {
			Point p = pixel(x, y);
			for (int i = p.x - 2; i <= p.x + 2; i++) {
				for (int j = p.y - 2; j <= p.y + 2; j++) if (has(i, j, colours)) return true;
			}
			return false;
		}

		public Color colourAt(double x, double y) {
			Point p = pixel(x, y);
			return new Color(image.getRGB(p.x, p.y) & 0xffffff);
		}

		/** How many pixels of the panel show one of the colours. */
		public int count(Color... colours) {
			int n = 0;
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) if (has(x, y, colours)) n++;
			}
			return n;
		}

		/** The pixels of the colours inside the frame. */
		public List<Point> find(Color... colours) {
			List<Point> found = new ArrayList<>();
			// Starting one past the frame edge and stopping before the far edge leaves out the
			// frame's own lines.
			for (int x = frame().x + 1; x < frame().x + frame().width; x++) {
				for (int y = frame().y + 1; y < frame().y + frame().height; y++) if (has(x, y, colours)) found.add(new Point(x, y));
			}
			return found;
		}

		/** The value a curve of that colour shows at x: the middle of its pixels in that column. */
		public double curveAt(double x, Color colour) {
			int column = pixel(x, axes[2]).x;
			int sum = 0, n = 0;
			for (int y = frame().y + 1; y < frame().y + frame().height; y++) {
				if (has(column, y, colour)) {
					sum += y;
					n++;
				}
			}
			assertTrue(n > 0, "no curve at " + x);
			// The mean row of the curve's pixels is mapped back to a data value.
			return y(sum / (double) n);
		}

		public int[] pixels() {
			return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		}
	}

	// ---------------------------------------------------------------- the prompt line's text

	/** Waits for the prompt line to show text matching the pattern, and returns the match. */
	public static Matcher waitForPrompt(Plot plot, String regex) {
		Pattern pattern = Pattern.compile(regex);
		// The prompt is polled every half second for up to two minutes.
		long end = System.currentTimeMillis() + 120000;
		String text = "";
		while (System.currentTimeMillis() < end) {
			text = prompt(plot);
			Matcher m = pattern.matcher(text);
			if (m.matches()) return m;
			TestApp.sleep(500);
		}
		throw new AssertionError("prompt shows \"" + text + "\", not " + regex);
	}

	/**
	 * The text the prompt line shows, read from its picture glyph by glyph from the left: each
	 * the character whose rendering in the panel's own font best matches the pixels there.
	 */
	public static String prompt(Plot plot) {
		Component panel = plot.getComponent(1);
		BufferedImage image = TestApp.capture(panel);
		int w = image.getWidth();
		int h = image.getHeight();
		boolean[][] ink = new boolean[w][h];
		int first = -1, last = -1;
		for (int x = 1; x < w - 17; x++) {								// inside the border, left of the arrow
			for (int y = 1; y < h - 1; y++) {
				ink[x][y] = dark(image.getRGB(x, y));
				if (ink[x][y]) {
					if (first < 0) first = x;
					last = x;
				}
			}
		}
		if (first < 0) return "";
		Font font = panel.getFont();
		FontMetrics metrics = panel.getFontMetrics(font);
		// This centers the text's ascent above its descent. The loops below try one row either
		// side and four starting columns, and keep the reading with the fewest misses.
		int baseline = h / 2 + (metrics.getAscent() - metrics.getDescent()) / 2;
		String best = "";
		int bestMisses = Integer.MAX_VALUE;
		for (int b = baseline - 1; b <= baseline + 1; b++) {
			// Glyphs depend on the baseline, so the cache is per baseline and shared across the
			// starting columns.
			Map<Character, boolean[][]> glyphs = new HashMap<>();
			for (int x0 = first - 2; x0 <= first + 1; x0++) {
				int[] misses = new int[1];
				String text = read(ink, last, x0, b, font, metrics, glyphs, misses);
				if (misses[0] < bestMisses) {
					bestMisses = misses[0];
					best = text;
				}
			}
		}
		return best.trim();
	}

	private static final int PAD = 3;

	private static String read(boolean[][] ink, int last, int x0, int baseline, Font font,
			FontMetrics metrics, Map<Character, boolean[][]> glyphs, int[] misses) {
		int w = ink.length;
		int h = ink[0].length;
		boolean[][] drawn = new boolean[w][h];
		StringBuilder text = new StringBuilder();
		// The 300-character cap bounds a reading that never reaches the last inked column.
		for (int x = x0; x <= last && text.length() < 300; ) {
			char best = ' ';
			int bestMisses = Integer.MAX_VALUE;
			int bestWidth = 0;
			for (char c = ' '; c <= '~'; c++) {
				int width = metrics.charWidth(c);
				boolean[][] glyph = glyphs.computeIfAbsent(c, k -> glyph(k, width, h, baseline, font));
				int n = 0;
				// A glyph is scored only over the columns before the next character begins. Pixels
				// already drawn by earlier glyphs count as ink, so their overhang is not scored as
				// a miss.
				for (int gx = 0; gx < glyph.length && x - PAD + gx < x + width; gx++) {
					int px = x - PAD + gx;
					if (px < 0 || px >= w) continue;
					for (int y = 0; y < h; y++) if ((drawn[px][y] || glyph[gx][y]) != ink[px][y]) n++;
				}
				// Ties go to the wider character.
				if (n < bestMisses || (n == bestMisses && width > bestWidth)) {
					best = c;
					bestMisses = n;
					bestWidth = width;
				}
			}
			boolean[][] glyph = glyphs.get(best);
			for (int gx = 0; gx < glyph.length; gx++) {
				int px = x - PAD + gx;
				if (px < 0 || px >= w) continue;
				for (int y = 0; y < h; y++) drawn[px][y] |= glyph[gx][y];
			}
			misses[0] += bestMisses;
			text.append(best);
			// Advancing at least one column guarantees progress even for a zero-width character.
			x += Math.max(1, bestWidth);
		}
		return text.toString();
	}

	private static boolean[][] glyph(char c, int width, int h, int baseline, Font font) {
		// Each side has PAD blank columns, so a glyph's overhang left of its origin or past its
		// advance is kept.
		BufferedImage image = new BufferedImage(width + 2 * PAD, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), h);
		g.setColor(Color.black);
		g.setFont(font);
		g.drawString(String.valueOf(c), PAD, baseline);
		g.dispose();
		boolean[][] glyph = new boolean[image.getWidth()][h];
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < h; y++) glyph[x][y] = dark(image.getRGB(x, y));
		}
		return glyph;
	}

	private static boolean dark(int rgb) {
		// Luminance is weighted 0.3, 0.6 and 0.1, and below 128 counts as ink. For example, a gray
		// of 128, 128, 128 gives 128 and is not ink.
		return (((rgb >> 16) & 255) * 3 + ((rgb >> 8) & 255) * 6 + (rgb & 255)) / 10 < 128;
	}
}
