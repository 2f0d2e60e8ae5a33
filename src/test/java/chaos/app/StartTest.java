package chaos.app;

import chaos.TestApp;
import org.junit.jupiter.api.Test;

import java.awt.Frame;
import java.awt.MenuBar;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

	@Test
	void mainOpensTheTitledMainWindowWithItsMenus() {
		TestApp.start();
		Frame main = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame.getTitle().equals("Chaos for Java")) main = frame;
		}
		assertNotNull(main);
		MenuBar bar = main.getMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getLabel());
		assertTrue(menus.containsAll(List.of("File", "Format", "Windows", "Help")), menus.toString());
		assertEquals("Help", bar.getHelpMenu().getLabel());
		// The window font is set, so panels lay out with a real font height.
		assertTrue(AppController.getInstance().getFontHeight() > 0);
		// Sized with the insets the shown frame has, the controller's panel shows below the menu bar.
		TestApp.flush();
		assertTrue(AppController.getInstance().isShowing());
		assertTrue(AppController.getInstance().getHeight() >= 20, "panel height " + AppController.getInstance().getHeight());
	}
}
