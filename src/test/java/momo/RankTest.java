/*
 * Opens the rank screen from the main menu and checks that it hides and disables the menu, shows
 * the default score tables and closes on a key press.
 */
package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RankTest {

    @Test
    public void rankShowsDefaultScoresAndAnyKeyReturns() {
        GameDriver driver = new GameDriver();
        MenuScene menu = driver.toMainMenu(false);

        driver.choose(1);
        driver.awaitScene("RankScene");
        assertFalse(menu.isVisible());
        assertFalse(menu.isEnabled());
        // A non-null digitSprites shows that the rank scene has set up what it draws scores with.
        assertNotNull(GameDriver.get(driver.scene("RankScene"), "digitSprites"));
        // The default tables are sorted from high to low, with five entries each.
        assertArrayEquals(new int[] {200000, 160000, 120000, 80000, 40000}, driver.game.getNormalScores());
        assertArrayEquals(new int[] {500000, 400000, 300000, 200000, 100000}, driver.game.getExpertScores());

        // KEY_3 is an arbitrary key, since any key closes the screen.
        driver.tap(GameDriver.KEY_3);
        GameDriver.until("rank closed", () -> driver.scene("RankScene") == null);
        assertTrue(menu.isVisible());
        assertTrue(menu.isEnabled());
    }
}
