package chaos.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Class PngEncoder turns an image into PNG bytes through the javax.imageio PNG writer. The
 * compression level (0-9) sets the writer's deflate level; the writer picks the row filters
 * itself, so the filter argument is accepted but not used.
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

		int width = mImage.getWidth(mComponent);
		int height = mImage.getHeight(mComponent);
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(mImage, 0, 0, width, height, pixels, 0, width);
		try {
			if (!pg.grabPixels())
				throw new IOException("Pixels not grabbed");
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		BufferedImage image = new BufferedImage(width, height,
				mAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);

		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(bytes)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Quality 1 is the writer's least compression and 0 its most.
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(1f - mCompressionLevel / 9f);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally {
			writer.dispose();
		}
		return bytes.toByteArray();
	}
}
