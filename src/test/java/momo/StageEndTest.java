package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


public class StageEndTest {

    @Test
    public void bossesEndTheStagesTheTallyScoresAndTheCreditsLeadToTheRank() {
        GameDriver driver = new GameDriver();

        // the bee's removal loads stage 2 through the loading screen
        MapScene second = driver.toStageTwo();
        assertEquals(Boolean.TRUE, Boolean.valueOf(MomoGame.debugMode));
        // Stage 2 starts the player with as much health as the game has lives.
        assertEquals(driver.game.getLives(), second.getPlayer().getHealth());

        // the hunk's removal runs the tally: each heart 1200 points, each coin 100
        driver.run(() -> {
            driver.game.addCoin(1);
            driver.game.addCoin(1);
        });
        driver.beatBoss(second, 440, "hunk");
        GameDriver.until("the tally", () -> Boolean.TRUE.equals(GameDriver.get(second, "calcMode")));
        driver.waitFrames(1);
        int hearts = ((Integer) GameDriver.get(second, "pendingHearts")).intValue();
        int coins = ((Integer) GameDriver.get(second, "pendingCoins")).intValue();
        int score = driver.game.getScore();
        // The two addCoin(1) calls made before the boss fight must both still be pending in the
        // tally.
        assertTrue(coins >= 2);
        // Worked example: a score of 5000 with 3 hearts and 2 coins gives 5000 + 3600 + 200 =
        // 8800.
        int total = score + 1200 * hearts + 100 * coins;

        // then the credits: the score goes into the normal table, stage cleared is saved
        driver.awaitScene("Credit");
        // By the credits, the tally has moved the score into the table and reset the score and
        // coins to zero.
        assertEquals(0, driver.game.getScore());
        assertEquals(0, driver.game.getCoins());
        assertTrue(driver.game.isStageCleared());
        assertEquals(true, ScriptEvent.loadSaveData()[0] != 0);
        int[] expected = {200000, 160000, 120000, 80000, 40000};
        // This inserts the total into the descending top-five table: entries from i shift down one
        // and the lowest drops off. A total equal to an entry goes below it, since the test is
        // strict. For example, 130000 gives {200000, 160000, 130000, 120000, 80000}.
        for (int i = 0; i < 5; i++) {
            if (total > expected[i]) {
                System.arraycopy(expected, i, expected, i + 1, 4 - i);
                expected[i] = total;
                break;
            }
        }
        assertArrayEquals(expected, driver.game.getNormalScores());

        // once the credits have run, any key opens the menu with the rank screen
        driver.tap(GameDriver.FIRE);
        // The first tap comes before the credits have run, so it must leave the credit scene open.
        assertTrue(driver.scene("Credit") != null);
        GameDriver.until("the credits run", 120, () -> ((Integer) GameDriver.get(driver.scene("Credit"), "elapsedFrames")).intValue() > 1300);
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("RankScene");
        MenuScene menu = (MenuScene) driver.scene("Menu");

        // with both stages cleared in normal mode, challenge starts without a payment
        driver.tap(GameDriver.FIRE);
        GameDriver.until("rank closed", () -> driver.scene("RankScene") == null);
        // The first fire closes the rank screen. This second one leaves the title for the main
        // menu, phase 1.
        driver.tap(GameDriver.FIRE);
        GameDriver.until("main menu", () -> GameDriver.phase(menu) == 1);
        driver.chooseMode(menu, 1);
        driver.awaitScene("Loading");
        assertEquals(1, driver.game.getLevel());
        assertTrue(driver.game.getCanvas().isShown());
    }
}
