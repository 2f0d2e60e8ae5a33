package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Class PngEncoder turns an image into PNG bytes through the javax.imageio PNG writer. The
 * compression level (0-9) sets the writer's deflate level; the writer picks the row filters
 * itself, so the filter argument is accepted but not used. JpegEncoder shares its grabbing and
 * writing.
 */
public class PngEncoder {

	private Component mComponent;		/* observer for the image size	*/
	private Image mImage;
	private boolean mAlpha;
	private int mCompressionLevel;

	public PngEncoder(Component component, Image image, boolean alpha, int filter,
			int compressionLevel) {

		mComponent = component;
		mImage = image;
		mAlpha = alpha;
		mCompressionLevel = compressionLevel;
	}

	/**
	 * Returns the whole PNG file as bytes, with an alpha channel only when alpha was asked for.
	 */
	public byte[] pngEncode() throws IOException {

		BufferedImage image = grabImage(mImage, mComponent,
				mAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 1 is the writer's least compression and 0 its most.
		writeImage(image, "png", 1f - mCompressionLevel / 9f, bytes);
		return bytes.toByteArray();
	}

	/**
	 * Returns the image's pixels as a BufferedImage of the given type.
	 */
	static BufferedImage grabImage(Image image, Component observer, int type) throws IOException {

		int width = image.getWidth(observer);
		int height = image.getHeight(observer);
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			// grabPixels blocks until the pixels are delivered. It returns false if the producer
			// aborts or fails.
			if (!pg.grabPixels())
				throw new IOException("Pixels not grabbed");
		}
		catch (InterruptedException e) {
			// The interrupt flag is set again so that callers can still see the interrupt.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		BufferedImage grabbed = new BufferedImage(width, height, type);
		// setRGB converts the ARGB values to the target type. TYPE_INT_RGB keeps no alpha.
		grabbed.setRGB(0, 0, width, height, pixels, 0, width);
		return grabbed;
	}

	/**
	 * Writes the image in the format with the writer's compression quality (0-1) to the stream,
	 * which is left open.
	 */
	static void writeImage(BufferedImage image, String format, float quality, OutputStream out)
			throws IOException {

		// If no writer handles the format, next() throws NoSuchElementException rather than
		// IOException.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		// Closing the image stream flushes it but leaves out open.
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			// The writer takes a compression quality only in MODE_EXPLICIT. Otherwise
			// setCompressionQuality throws IllegalStateException.
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally {
			// The writer is disposed in the finally block, so it is released even when the write
			// fails.
			writer.dispose();
		}
	}
}
