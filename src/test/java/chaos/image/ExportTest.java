package chaos.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chaos.TestApp;
import chaos.plot.AppPlot;
import chaos.plot.PlotPanel;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Drives File > Save as GIF / JPEG / PNG (106-108) on a drawn plot, accepting the save dialog's
 * suggested name with Enter, and reads the three files back.
 */
class ExportTest {

	@AfterAll
	static void closeWindows() {

		TestApp.closeAll();
	}

	@Test
	void theThreeExportsWriteFilesOfThePlot() throws Exception {

		AppPlot plot = TestApp.open(205);
		TestApp.send(plot, 1);									// Start
		PlotPanel panel = plot.plotCanvas();
		int width = panel.getWidth();
		int height = panel.getHeight();
		// Brought to the front so the screen capture shows the plot and not a window over it.
		plot.toFront();
		BufferedImage screen = TestApp.capture(panel);

		File gif = new File(plot.getTitle() + ".gif");
		File jpg = new File(plot.getTitle() + ".jpg");
		File png = new File(plot.getTitle() + ".png");
		try {
			export(plot, 106, gif);
			export(plot, 107, jpg);
			export(plot, 108, png);

			BufferedImage gifImage = ImageIO.read(gif);
			BufferedImage jpgImage = ImageIO.read(jpg);
			BufferedImage pngImage = ImageIO.read(png);
			// The JPEG is lossy, so only its size is checked.
			for (BufferedImage image : new BufferedImage[] {gifImage, jpgImage, pngImage}) {
				assertNotNull(image);
				assertEquals(width, image.getWidth());
				assertEquals(height, image.getHeight());
			}

			// The PNG is lossless, so inside the black export border it is what the screen shows.
			// The GIF must match it pixel for pixel, border included.
			Set<Integer> screenColors = new HashSet<Integer>();
			Set<Integer> gifColors = new HashSet<Integer>();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Alpha is masked off because the file formats and the screen may differ in
					// it.
					int rgb = pngImage.getRGB(x, y) & 0xFFFFFF;
					assertEquals(rgb, gifImage.getRGB(x, y) & 0xFFFFFF, "GIF pixel " + x + "," + y);
					// The outer ring of pixels is the black export border, which the screen does
					// not show.
					if (x > 0 && y > 0 && x < width - 1 && y < height - 1) {
						assertEquals(screen.getRGB(x, y) & 0xFFFFFF, rgb, "PNG pixel " + x + "," + y);
						screenColors.add(screen.getRGB(x, y) & 0xFFFFFF);
						gifColors.add(rgb);
					}
				}
			}
			assertEquals(screenColors, gifColors);
			// More than two colours means the plot itself came through, not just the border and
			// background.
			assertTrue(gifColors.size() > 2, gifColors.size() + " colours");
		}
		finally {
			gif.delete();
			jpg.delete();
			png.delete();
		}
	}

	/**
	 * Sends the export code with Enter pressed in the save dialog, which offers the window title
	 * with the extension in the working directory, and checks that the file was written.
	 */
	private static void export(AppPlot plot, int code, File file) {

		// Deleted first so that a non-empty file proves this export wrote it.
		file.delete();
		Thread enter = TestApp.pressLater(KeyEvent.VK_ENTER);
		plot.listenToMessage(code, 0);
		// Enter is queued before the blocking save dialog. Once its thread ends, the file is
		// waited on through the redraw.
		TestApp.waitFor(() -> !enter.isAlive(), 30000);
		TestApp.waitForDrawing(plot);
		assertTrue(file.length() > 0, file + " not written");
	}
}
