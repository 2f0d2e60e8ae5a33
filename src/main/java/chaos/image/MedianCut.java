package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class MedianCut reduces grabbed ARGB pixels to an indexed image of at most a given number of
 * colors. An image that already has few enough colors keeps them exactly; otherwise the color
 * space is split by median cut and each box is drawn in the pixel-weighted mean of its colors.
 * Alpha is ignored: the result is opaque.
 */
public class MedianCut {

	private int[] mPixels;
	private int mWidth;
	private int mHeight;
	private Component mComponent;		/* creates the result image	*/

	public MedianCut(int[] pixels, int width, int height, Component component) {

		mPixels = pixels;
		mWidth = width;
		mHeight = height;
		mComponent = component;
	}

	/**
	 * Returns an image whose producer delivers byte pixels with an IndexColorModel of at most
	 * maxColors entries (and never more than 256).
	 */
	public Image convert(int maxColors) {

		int count = mWidth * mHeight;
		// Clamped to 1..256, because 256 is the most an 8-bit index can address. A maxColors of 0
		// or less still gives one color.
		int max = Math.max(1, Math.min(maxColors, 256));

		// Histogram: the distinct RGB values in ascending order and how many pixels have each.
		int[] sorted = new int[count];
		// Masking drops the alpha, so pixels that differ only in alpha count as one color.
		for (int i = 0; i < count; i++)
			sorted[i] = mPixels[i] & 0xFFFFFF;
		Arrays.sort(sorted);
		int[] colors = new int[count];
		int[] weights = new int[count];
		int distinct = 0;
		for (int i = 0; i < count; i++) {
			// Because sorted is ascending, equal values are adjacent and colors[] comes out
			// ascending with no duplicates. The binary search below relies on that.
			if (distinct == 0 || colors[distinct - 1] != sorted[i])
				colors[distinct++] = sorted[i];
			weights[distinct - 1]++;
		}
		sorted = null;

		// boxOf[c] is the palette index of distinct color c.
		int[] boxOf = new int[distinct];
		int[] palette;
		if (distinct <= max) {
			// The Math.max keeps at least one palette entry even for an image with no pixels. The
			// pad entry is 0.
			palette = Arrays.copyOf(colors, Math.max(distinct, 1));
			for (int c = 0; c < distinct; c++)
				boxOf[c] = c;
		}
		else {
			// order[] holds indexes into colors[]; each box covers a range of it.
			int[] order = new int[distinct];
			for (int c = 0; c < distinct; c++)
				order[c] = c;
			ArrayList<int[]> boxes = new ArrayList<int[]>();
			boxes.add(newBox(colors, order, 0, distinct));
			while (boxes.size() < max) {
				// Split the box with the widest range on any channel.
				int best = -1;
				int bestRange = 0;
				for (int b = 0; b < boxes.size(); b++) {
					// Two distinct colors differ on some channel, so a box with range 0 holds a
					// single color and is never chosen. A strict > keeps the first of equal boxes.
					if (boxes.get(b)[2] > bestRange) {
						best = b;
						bestRange = boxes.get(b)[2];
					}
				}
				if (best < 0)
					break;					/* every box holds one color	*/
				int[] box = boxes.get(best);
				int lo = box[0];
				int hi = box[1];
				sortByChannel(colors, order, lo, hi, box[3]);

				// The median is the first color at which half of the box's pixels are reached.
				long total = 0;
				for (int k = lo; k < hi; k++)
					total += weights[order[k]];
				long sum = 0;
				// The loop stops before hi - 1, so split stays in lo+1..hi-1 and both halves get
				// at least one color. For example, weights 5, 1, 1 give a total of 7. The first
				// step reaches 2*5 >= 7, so split = lo+1.
				int split = lo + 1;
				for (int k = lo; k < hi - 1; k++) {
					sum += weights[order[k]];
					split = k + 1;
					if (2 * sum >= total)
						break;
				}
				boxes.set(best, newBox(colors, order, lo, split));
				boxes.add(newBox(colors, order, split, hi));
			}

			palette = new int[boxes.size()];
			for (int b = 0; b < boxes.size(); b++) {
				int[] box = boxes.get(b);
				long r = 0, g = 0, bl = 0, n = 0;
				for (int k = box[0]; k < box[1]; k++) {
					int c = order[k];
					int w = weights[c];
					r += (long)((colors[c] >> 16) & 0xFF) * w;
					g += (long)((colors[c] >> 8) & 0xFF) * w;
					bl += (long)(colors[c] & 0xFF) * w;
					n += w;
					boxOf[c] = b;
				}
				// This is a rounded pixel-weighted mean. n is never 0, because every box holds a
				// color with weight at least 1.
				palette[b] = (int)((r + n / 2) / n) << 16 | (int)((g + n / 2) / n) << 8
						| (int)((bl + n / 2) / n);
			}
		}

		int size = palette.length;
		byte[] reds = new byte[size];
		byte[] greens = new byte[size];
		byte[] blues = new byte[size];
		for (int i = 0; i < size; i++) {
			reds[i] = (byte)(palette[i] >> 16);
			greens[i] = (byte)(palette[i] >> 8);
			blues[i] = (byte)palette[i];
		}
		IndexColorModel icm = new IndexColorModel(8, size, reds, greens, blues);

		byte[] indexed = new byte[count];
		for (int i = 0; i < count; i++)
			indexed[i] = (byte)boxOf[Arrays.binarySearch(colors, 0, distinct, mPixels[i] & 0xFFFFFF)];

		return mComponent.createImage(new MemoryImageSource(mWidth, mHeight, icm, indexed, 0, mWidth));
	}

	/**
	 * A box is {lo, hi, range, shift}: the range [lo, hi) of order[], its widest channel range and
	 * the bit shift of that channel.
	 */
	private static int[] newBox(int[] colors, int[] order, int lo, int hi) {

		int[] box = {lo, hi, 0, 0};
		// The shifts are 0, 8 and 16 (blue, green and red). With equal ranges the lower shift is
		// kept, because the comparison is strict.
		for (int shift = 0; shift <= 16; shift += 8) {
			int min = 255;
			int max = 0;
			for (int k = lo; k < hi; k++) {
				int v = (colors[order[k]] >> shift) & 0xFF;
				if (v < min) min = v;
				if (v > max) max = v;
			}
			if (max - min > box[2]) {
				box[2] = max - min;
				box[3] = shift;
			}
		}
		return box;
	}

	private static void sortByChannel(int[] colors, int[] order, int lo, int hi, int shift) {

		long[] keys = new long[hi - lo];
		for (int k = lo; k < hi; k++)
			keys[k - lo] = (long)((colors[order[k]] >> shift) & 0xFF) << 32 | order[k];
		Arrays.sort(keys);
		for (int k = lo; k < hi; k++)
			order[k] = (int)keys[k - lo];
	}
}
