package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseMenuReturnsOpensTheShopSwitchesSoundAndQuits() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();

        // 0 opens the pause menu over the hidden stage; its first entry goes back
        driver.tap(GameDriver.KEY_0);
        driver.awaitScene("SubMenuScene");
        assertFalse(map.isEnabled());
        assertFalse(map.isVisible());
        // Fire on the first entry goes back; the menu scene is removed a little later, so wait.
        driver.tap(GameDriver.FIRE);
        GameDriver.until("back in the game", () -> driver.scene("SubMenuScene") == null);
        assertTrue(map.isEnabled());
        assertTrue(map.isVisible());

        // the right soft key opens the shop directly; its last entry goes back
        driver.tap(GameDriver.SOFT_RIGHT);
        driver.awaitScene("ShopScene");
        assertFalse(map.isVisible());
        // Up from the first shop entry wraps to the last one, which goes back.
        driver.tap(GameDriver.UP);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("shop closed", () -> driver.scene("ShopScene") == null);
        assertTrue(map.isEnabled());

        // the left soft key opens the menu too; its second entry is the shop
        driver.tap(GameDriver.SOFT_LEFT);
        driver.awaitScene("SubMenuScene");
        driver.choose(1);
        driver.awaitScene("ShopScene");
        // Choosing the shop replaces the pause menu instead of opening above it.
        assertNull(driver.scene("SubMenuScene"));
        driver.tap(GameDriver.UP);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("shop closed", () -> driver.scene("ShopScene") == null);

        // the sound entry: "on" is preselected, left turns it off and fire hands it to setSoundOn
        driver.tap(GameDriver.KEY_0);
        driver.awaitScene("SubMenuScene");
        // Entry 2 is the sound entry.
        driver.choose(2);
        driver.tap(GameDriver.LEFT);
        driver.tap(GameDriver.FIRE);
        assertEquals(Boolean.FALSE, GameDriver.get(driver.game, "soundOn"));
        // After the choice the menu is back in state 0 and still open.
        assertEquals(0, ((Integer) GameDriver.get(driver.scene("SubMenuScene"), "state")).intValue());

        // quitting drops coins and score and returns to the menu
        driver.run(() -> {
            driver.game.setScore(500);
            driver.game.addCoin(1);
        });
        // Down moves from sound to quit; fire on it, then right and fire, picks the second choice,
        // which quits.
        driver.tap(GameDriver.DOWN);
        driver.tap(GameDriver.FIRE);
        driver.tap(GameDriver.RIGHT);
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("Menu");
        GameDriver.until("stage removed", () -> driver.scene("/stage/1.emd") == null);
        assertNull(driver.scene("SubMenuScene"));
        assertEquals(0, driver.game.getScore());
        assertEquals(0, driver.game.getCoins());
    }
}
