package chaos.image;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Class GifEncoder writes indexed pixels and their palette as a GIF. The encoding is done by the
 * javax.imageio GIF writer, which keeps the palette and the pixel indexes as they are.
 */
public class GifEncoder {

	private int mWidth;
	private int mHeight;
	private byte[] mPixels;
	private IndexColorModel mColorModel;

	public GifEncoder(int width, int height, byte[] pixels, byte[] reds, byte[] greens,
			byte[] blues, Component component) {

		mWidth = width;
		mHeight = height;
		mPixels = pixels;
		// The palette size is the length of reds, so greens and blues must be at least that long.
		// Eight bits per index allow at most 256 entries.
		mColorModel = new IndexColorModel(8, reds.length, reds, greens, blues);
	}

	/**
	 * Writes the GIF to the stream, which is left open.
	 */
	public void write(OutputStream out) throws IOException {

		WritableRaster raster = mColorModel.createCompatibleWritableRaster(mWidth, mHeight);
		// The raster takes one byte per pixel, row by row, so pixels must hold at least width *
		// height bytes.
		raster.setDataElements(0, 0, mWidth, mHeight, mPixels);
		BufferedImage image = new BufferedImage(mColorModel, raster, false, null);
		// ImageIO.write returns false, rather than throwing, when no writer handles the format.
		if (!ImageIO.write(image, "gif", out))
			throw new IOException("No GIF writer");
		out.flush();
	}
}
