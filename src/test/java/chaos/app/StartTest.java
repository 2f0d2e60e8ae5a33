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
		Frame main = TestApp.mainFrame();
		assertNotNull(main);
		MenuBar bar = main.getMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getLabel());
		// containsAll allows the bar to have other menus as well.
		assertTrue(menus.containsAll(List.of("File", "Format", "Windows", "Help")), menus.toString());
		// On the main frame, Help must be set as the help menu, not only be present.
		assertEquals("Help", bar.getHelpMenu().getLabel());
		// The window font is set, so panels lay out with a real font height.
		assertTrue(AppController.getInstance().getFontHeight() > 0);
		// Sized with the insets the shown frame has, the controller's panel shows below the menu bar
		// once the X server has answered the resize, which a server just started may do late.
		AppController controller = AppController.getInstance();
		long end = System.currentTimeMillis() + 5000;
		while (controller.getHeight() < 20 && System.currentTimeMillis() < end) TestApp.sleep(50);
		assertTrue(controller.isShowing());
		assertTrue(controller.getHeight() >= 20, "panel height " + controller.getHeight());
	}
}
