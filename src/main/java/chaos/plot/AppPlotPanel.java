package chaos.plot;

import chaos.image.GifEncoder;
import chaos.image.JpegEncoder;
import chaos.image.MedianCut;
import chaos.image.PngEncoder;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

public class AppPlotPanel extends PlotPanel {

public AppPlotPanel(Plot plot) {
	super(plot);
}

/**
 * Writes the panel image as a 256-color GIF to a file chosen by the user.
 */
public final void saveAsGif(UStream tempstream) {
	int x = getSize().width;
	int y = getSize().height;

	if (tempstream.openOutputStream(
			mPlot, "Save \"" + tempstream.getFileName() + "\" as GIF ...", ".gif" )) {

		try {
			// Display message
			showMessage("Converting to GIF");

			// When not full size a black border is drawn into the buffer for the export and then
			// painted back in the background color.
			if (!mPlot.mFullSize) {
				mBufferGraphics.setColor(Color.black);
				mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
			}

			int pixel[] = new int[x * y];
			// Grab the pixels from the image.
			PixelGrabber pg = new PixelGrabber(mBufferImage, 0, 0, x, y, pixel, 0, x);
			try {
				pg.grabPixels();
			}
			catch (InterruptedException e) {}

			MedianCut mc = new MedianCut(pixel, x, y, this);

			// GIF allows at most 256 colors, so the image is reduced by median cut first.
			Image mappedImage = mc.convert(256);

			 // Grab the pixels of the color-reduced image.
			PixelGrabber pg2 = new PixelGrabber(mappedImage, 0, 0, x, y, false);
			try {
				pg2.grabPixels();
				ColorModel cm = pg2.getColorModel();

				// The encoder needs an indexed palette; if another color model comes back, nothing
				// is written.
				if (cm instanceof IndexColorModel) {

					byte pix[] = new byte[x * y];

					byte gifPixels[] = (byte[])pg2.getPixels();

					// Create reds, greens, blues arrays for GIF creation.
					IndexColorModel icm = (IndexColorModel)cm;
					int mapSize = icm.getMapSize();
					byte rMap[] = new byte[mapSize];
					byte gMap[] = new byte[mapSize];
					byte bMap[] = new byte[mapSize];
					icm.getReds(rMap);
					icm.getGreens(gMap);
					icm.getBlues(bMap);

					// Create the GIF
					GifEncoder ge = new GifEncoder(x, y, gifPixels, rMap, gMap, bMap, this);
					ge.write(tempstream.getWriter());

				}

			}
			catch (InterruptedException e) {}
		}

		catch(Exception e) {
			mPlot.writeAlert("Exception");
		}
		// On success or failure the stream is closed and the export border painted back.
		finally {
			tempstream.closeOutputStream();
			if (!mPlot.mFullSize) {
				mBufferGraphics.setColor(getBackground());
				mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
			}
			selfRepaint();
		}
	}
}

public final void saveAsJpeg(UStream tempstream) {
	int x = getSize().width;
	int y = getSize().height;

	if (tempstream.openOutputStream(
			mPlot, "Save \"" + tempstream.getFileName() + "\" as JPEG...", ".jpg") ) {

		// Display message
		showMessage("Converting to JPG");

		if (!mPlot.mFullSize) {
			mBufferGraphics.setColor(Color.black);
			mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
		}

		try {
			// Create the JPEG
			JpegEncoder jz = new JpegEncoder(mBufferImage, 100, tempstream.getWriter(), this);
			jz.Compress();
		}
		// Even if compression throws, the stream is closed and the export border painted back.
		finally {
			tempstream.closeOutputStream();
			if (!mPlot.mFullSize) {
				mBufferGraphics.setColor(getBackground());
				mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
			}
			selfRepaint();
		}

	}
}

public final void saveAsPng(UStream tempstream) {
	int x = getSize().width;
	int y = getSize().height;

	if (tempstream.openOutputStream(
			mPlot, "Save \"" + tempstream.getFileName() + "\" as PNG...", ".png")) {

		try {
			// Display message
			showMessage("Converting to PNG");

			if (!mPlot.mFullSize) {
				mBufferGraphics.setColor(Color.black);
				mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
			}

			// Create the PNG
			PngEncoder pngz = new PngEncoder(this, mBufferImage, false, 0, 9);

			tempstream.getWriter().write(pngz.pngEncode());
		}

		catch(Exception e) {
			mPlot.writeAlert("Exception");
		}
		// On success or failure the stream is closed and the export border painted back.
		finally {
			tempstream.closeOutputStream();
			if (!mPlot.mFullSize) {
				mBufferGraphics.setColor(getBackground());
				mBufferGraphics.drawRect(0, 0, x - 1, y - 1);
			}
			selfRepaint();
		}
	}
}

public final void showMessage(String message) {
	int x = getSize().width;
	int y = getSize().height;
	Graphics pp = getGraphics();

	pp.setColor(this.getBackground());
	// Clears the visible panel, not the buffer, so selfRepaint afterwards restores the plot.
	pp.fillRect(0,0, x -1, y - 1);
	pp.setColor(Color.black);
	FontMetrics fm = pp.getFontMetrics();
	int width = fm.stringWidth(message);
	drawString(pp, message, (x - width)/2, y/2, 1);
	pp.dispose();
}

}
