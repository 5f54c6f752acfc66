/*
 * Drives a stage into the retry/quit dialog twice through the GameDriver harness: the first fall
 * picks retry and checks the reloaded stage, the second picks quit and checks the return to the
 * menu. Scene changes take effect on later frames, so each input is followed by a GameDriver.until
 * poll before the next step.
 */
package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void fallingOutOfTheStageOffersRetryOrQuit() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();

        // into the pit: the retry/quit dialog pauses the stage
        driver.run(() -> driver.game.setScore(700));
        // Puts the player at a spot from which walking right ends in a fall out of the stage.
        driver.movePlayer(map, 680, 10);
        driver.press(GameDriver.RIGHT);
        GameDriver.until("the dialog", () -> Boolean.TRUE.equals(GameDriver.get(map, "gameOverOpen")));
        driver.release(GameDriver.RIGHT);
        assertEquals(Boolean.TRUE, GameDriver.get(map, "gameLogicPaused"));

        // retry reloads the saved stage with three lives and the saved score
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("Loading");
        assertEquals(3, driver.game.getLives());
        // After retry the score equals the stored stage number, not the 700 set before the fall.
        assertEquals(driver.game.getStageNumber(), driver.game.getScore());
        // The old map may still be registered for a moment, so this waits for a different scene
        // object under the same path.
        GameDriver.until("the stage again", () -> driver.scene("/stage/1.emd") != null
                && driver.scene("/stage/1.emd") != map);
        MapScene again = (MapScene) driver.scene("/stage/1.emd");
        assertNotSame(map, again);
        GameDriver.until("a player", () -> again.getPlayer() != null);
        // The reloaded stage opens with a message, and FIRE is tapped until it is gone so movement
        // reaches the player.
        while (Boolean.TRUE.equals(GameDriver.get(again, "messageVisible"))) {
            driver.tap(GameDriver.FIRE);
        }

        // quit returns to the menu
        driver.movePlayer(again, 680, 10);
        driver.press(GameDriver.RIGHT);
        GameDriver.until("the dialog", () -> Boolean.TRUE.equals(GameDriver.get(again, "gameOverOpen")));
        driver.release(GameDriver.RIGHT);
        driver.waitFrames(2);
        // RIGHT moves the dialog cursor from retry to quit, and FIRE confirms it.
        driver.tap(GameDriver.RIGHT);
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("Menu");
        GameDriver.until("stage removed", () -> driver.scene("/stage/1.emd") == null);
        assertTrue(driver.scene("Menu").isEnabled());
    }
}
