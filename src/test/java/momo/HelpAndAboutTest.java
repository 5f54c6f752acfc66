/*
 * Checks that the instructions and about screens, opened from the main menu by choose(2) and
 * choose(1), take input away from the menu and that one key press closes each and enables the menu
 * again.
 */
package momo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAndAboutTest {

    @Test
    public void instructionsAndAboutOpenOverTheMenuAndAnyKeyReturns() {
        GameDriver driver = new GameDriver();
        MenuScene menu = driver.toMainMenu(false);

        driver.choose(2);
        driver.awaitScene("InstructionScene");
        assertFalse(menu.isEnabled());
        // Any key closes these screens: KEY_1 here and FIRE for the about screen.
        driver.tap(GameDriver.KEY_1);
        GameDriver.until("instructions closed", () -> driver.scene("InstructionScene") == null);
        assertTrue(menu.isVisible());
        assertTrue(menu.isEnabled());

        driver.choose(1);
        driver.awaitScene("AboutScene");
        // This step asserts that the menu is hidden while the about screen is up.
        assertFalse(menu.isVisible());
        driver.tap(GameDriver.FIRE);
        GameDriver.until("about closed", () -> driver.scene("AboutScene") == null);
        assertTrue(menu.isVisible());
        assertTrue(menu.isEnabled());
    }
}
