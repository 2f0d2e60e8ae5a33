/*
 * Prints a Poincare window (208) with code 109, accepting the print dialog with Enter, and finds
 * the output by comparing the listing of ~/PDF before and after. Each new file must begin with
 * "%PDF-" and contain an /Image object, and is deleted after the check.
 */
package chaos.app;

import chaos.TestApp;
import chaos.plot.AppPlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Printing, with Debian's PDF printer standing in for a printer (README).
 */
class PrintTest {

	private static final File PDF = new File(System.getProperty("user.home"), "PDF");

	@AfterEach
	void closeWindows() {
		TestApp.closeAll();
	}

	@Test
	void printWritesThePlotToThePdfPrinter() throws Exception {
		AppPlot plot = TestApp.open(208);
		Set<String> before = files();
		TestApp.pressLater(KeyEvent.VK_ENTER);					// the print dialog's Print
		plot.listenToMessage(109, 0);
		// Up to a minute for any name that was not in the listing before the print.
		TestApp.waitFor(() -> !before.containsAll(files()), 60000);
		for (String name : files()) {
			if (!before.contains(name)) {
				File pdf = new File(PDF, name);
				TestApp.waitFor(() -> pdf.length() > 1000, 30000);
				// Waits until the file has more than 1000 bytes, then one more second so a file
				// still being written is not read half done.
				TestApp.sleep(1000);
				byte[] bytes = Files.readAllBytes(pdf.toPath());
				assertTrue(new String(bytes, 0, 5).equals("%PDF-"));
				// The page holds the plot as an image.
				assertTrue(new String(bytes, "ISO-8859-1").contains("/Image"));
				pdf.delete();
			}
		}
	}

	private static Set<String> files() {
		String[] names = PDF.list();
		// list() gives null when the folder does not exist, which is treated as an empty folder.
		return new HashSet<>(names == null ? Arrays.asList() : Arrays.asList(names));
	}
}
