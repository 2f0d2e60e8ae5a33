package chaos.image;

import chaos.app.Controller;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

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

		try {
			// Grabbing into TYPE_INT_RGB drops the alpha. The quality of 0-100 becomes the
			// writer's 0-1: for example, 75 becomes 0.75.
			PngEncoder.writeImage(PngEncoder.grabImage(mImage, mComponent, BufferedImage.TYPE_INT_RGB),
					"jpeg", mQuality / 100f, mOut);
		}
		catch (IOException e) {
			Controller.logException("JpegEncoder " + e);
		}
	}
}
