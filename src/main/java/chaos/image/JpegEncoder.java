package chaos.image;

import chaos.app.Controller;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Class JpegEncoder writes an image as a JPEG of a given quality (0-100) through the
 * javax.imageio JPEG writer. Alpha is dropped, since JPEG has none.
 */
public class JpegEncoder {

	private Image mImage;
	private int mQuality;
	private OutputStream mOut;
	private Component mComponent;		/* observer for the image size	*/

	public JpegEncoder(Image image, int quality, OutputStream out, Component component) {

		mImage = image;
		mQuality = quality;
		mOut = out;
		mComponent = component;
	}

	/**
	 * Writes the JPEG to the stream, which is left open. Failures are logged, not thrown.
	 */
	public void Compress() {

		int width = mImage.getWidth(mComponent);
		int height = mImage.getHeight(mComponent);
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(mImage, 0, 0, width, height, pixels, 0, width);
		ImageWriter writer = null;
		try {
			if (!pg.grabPixels())
				throw new IOException("Pixels not grabbed");
			BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			rgb.setRGB(0, 0, width, height, pixels, 0, width);

			writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(mQuality / 100f);
			ImageOutputStream ios = ImageIO.createImageOutputStream(mOut);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), param);
			// Closing the image stream flushes it but leaves mOut open.
			ios.close();
		}
		catch (IOException e) {
			Controller.logException("JpegEncoder " + e);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Controller.logException("JpegEncoder " + e);
		}
		finally {
			if (writer != null)
				writer.dispose();
		}
	}
}
