package chaos.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tests the rule of MedianCut: an image with no more colors than asked keeps them exactly, one
 * with more is reduced to at most the number asked for, and both come back as indexed bytes.
 */
class MedianCutTest {

	private static final int WIDTH = 120;
	private static final int HEIGHT = 90;

	@Test
	void fewColorsAreKeptExactly() throws InterruptedException {

		// 200 distinct colors in horizontal stripes, opaque as a grabbed plot is.
		int[] pixels = new int[WIDTH * HEIGHT];
		Set<Integer> original = new HashSet<Integer>();
		for (int i = 0; i < pixels.length; i++) {
			// 120 × 90 = 10800 pixels in runs of 54 make exactly 200 stripes, k = 0 to 199. Blue =
			// k keeps them distinct.
			int k = (i / 54) % 200;
			pixels[i] = 0xFF000000 | (k * 37 % 256) << 16 | (k * 11 % 256) << 8 | k;
			original.add(pixels[i]);
		}
		assertEquals(200, original.size());

		PixelGrabber pg = grab(new MedianCut(pixels, WIDTH, HEIGHT, new Canvas()).convert(256));
		IndexColorModel icm = (IndexColorModel)pg.getColorModel();
		byte[] indexes = (byte[])pg.getPixels();
		// Exactly 200 entries: the palette is not padded up to the 256 asked for.
		assertEquals(200, icm.getMapSize());
		for (int i = 0; i < pixels.length; i++)
			assertEquals(pixels[i], icm.getRGB(indexes[i] & 0xFF), "pixel " + i);
	}

	@Test
	void manyColorsAreReducedToAtMostTheNumberAsked() throws InterruptedException {

		// A gradient of WIDTH * HEIGHT distinct colors.
		int[] pixels = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				pixels[y * WIDTH + x] = 0xFF000000 | (x * 2) << 16 | (y * 2) << 8 | (x + y);

		// Down to 2 colours, the smallest palette asked for.
		for (int max : new int[] {256, 16, 2}) {
			PixelGrabber pg = grab(new MedianCut(pixels, WIDTH, HEIGHT, new Canvas()).convert(max));
			IndexColorModel icm = (IndexColorModel)pg.getColorModel();
			byte[] indexes = (byte[])pg.getPixels();
			assertTrue(icm.getMapSize() <= max, "palette of " + icm.getMapSize() + " for " + max);
			Set<Integer> used = new HashSet<Integer>();
			for (int i = 0; i < indexes.length; i++)
				used.add(icm.getRGB(indexes[i] & 0xFF));
			assertTrue(used.size() <= max, used.size() + " colors for " + max);
		}
	}

	/**
	 * Grabs the image as the GIF export does and checks that it delivers bytes with an
	 * IndexColorModel.
	 */
	private static PixelGrabber grab(Image image) throws InterruptedException {

		// forceRGB false keeps the image's own model, so the indexed model and bytes can be
		// checked.
		PixelGrabber pg = new PixelGrabber(image, 0, 0, WIDTH, HEIGHT, false);
		assertTrue(pg.grabPixels());
		assertTrue(pg.getColorModel() instanceof IndexColorModel, "" + pg.getColorModel());
		assertTrue(pg.getPixels() instanceof byte[]);
		return pg;
	}
}
