import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void startShowsSplashTitleRulesAndMenu() throws Exception {
        Host.start();
        // The splash ran all its loading steps and handed over to the title.
        assertEquals(10, CubesCanvas.instance.loadStep);
        assertNotNull(CubesCanvas.menuText);
        assertEquals(CubesCanvas.SCREEN_TITLE, CubesCanvas.currentScreen);
        assertEquals("Cubesda812", CubesCanvas.instance.level);
        Host.press(-5);
        assertEquals(CubesCanvas.SCREEN_RULES, CubesCanvas.currentScreen);
        Host.press(-5);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
    }
}
