package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosThenSoundPromptThenTitleAndMainMenu() {
        GameDriver driver = new GameDriver();
        driver.awaitScene("Logo");
        LogoScene logo = (LogoScene) driver.scene("Logo");
        Object companyLogo = GameDriver.get(logo, "companyLogoImage");
        // The company logo is shown first. The test waits for the switch to the second logo before
        // the sound prompt may open.
        assertTrue(GameDriver.get(logo, "currentImage") == companyLogo);
        GameDriver.until("second logo", () -> GameDriver.get(logo, "currentImage") != companyLogo);
        driver.awaitScene("SetSound");
        // The logo scene is gone once the sound prompt is open.
        assertNull(driver.scene("Logo"));

        // up toggles the preselected "否" to "是"; fire hands the choice to setSoundOn
        driver.tap(GameDriver.UP);
        assertEquals(Boolean.TRUE, GameDriver.get(driver.scene("SetSound"), "soundOn"));
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("Menu");
        // The choice only reaches the game's soundOn after fire.
        assertEquals(Boolean.TRUE, GameDriver.get(driver.game, "soundOn"));
        assertNull(driver.scene("SetSound"));

        // the title screen loaded and plays the menu music, index 0 of the resource table
        MenuScene menu = (MenuScene) driver.scene("Menu");
        driver.waitFrames(2);
        assertEquals(0, GameDriver.phase(menu));
        assertEquals(new Integer(0), GameDriver.get(driver.game, "currentIndex"));
        assertNotNull(GameDriver.get(driver.game, "currentMusic"));

        // any key leaves the title for the main menu
        driver.tap(GameDriver.KEY_0);
        GameDriver.until("main menu", () -> GameDriver.phase(menu) == 1);
    }
}
