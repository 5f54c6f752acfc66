package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.ObjectList;
import unnamed.TextStyle;

public class StageEndTest {

    private static Actor unitNamed(MapScene map, String name) {
        ObjectList units = (ObjectList) GameDriver.get(map, "units");
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).getName().equals(name)) {
                return (Actor) units.get(i);
            }
        }
        return null;
    }

    /** Walks into the boss area left of x, waits for the boss and kills it. */
    private static void beatBoss(GameDriver driver, MapScene map, int x, String boss) {
        driver.movePlayer(map, x - 10, 20);
        driver.press(GameDriver.RIGHT);
        GameDriver.until(boss, () -> unitNamed(map, boss) != null);
        driver.release(GameDriver.RIGHT);
        Actor unit = unitNamed(map, boss);
        driver.run(() -> {
            map.getPlayer().becomeInvincible(500);
            unit.damage(unit.getHealth());
        });
    }

    @Test
    public void bossesEndTheStagesTheTallyScoresAndTheCreditsLeadToTheRank() {
        GameDriver driver = new GameDriver();
        MapScene first = driver.startPlaying();
        driver.scriptOff(first);
        driver.run(() -> {
            ((Episode[]) GameDriver.get(first, "triggers"))[7].enabled = true;
            ((Episode[]) GameDriver.get(first, "triggers"))[8].enabled = true;
        });

        // the bee's removal loads stage 2 through the loading screen
        beatBoss(driver, first, 880, "bee");
        driver.awaitScene("Loading");
        assertEquals("第二关 城堡", ((TextStyle) GameDriver.get(driver.scene("Loading"), "message")).getText());
        driver.awaitScene("/stage/2.emd");
        MapScene second = (MapScene) driver.scene("/stage/2.emd");
        GameDriver.until("the player in stage 2", () -> second.getPlayer() != null);
        assertEquals(driver.game.getLives(), second.getPlayer().getHealth());

        // the hunk's removal runs the tally: each heart 1200 points, each coin 100
        driver.run(() -> {
            driver.game.addCoin(1);
            driver.game.addCoin(1);
        });
        beatBoss(driver, second, 440, "hunk");
        GameDriver.until("the tally", () -> Boolean.TRUE.equals(GameDriver.get(second, "calcMode")));
        driver.waitFrames(1);
        int hearts = ((Integer) GameDriver.get(second, "pendingHearts")).intValue();
        int coins = ((Integer) GameDriver.get(second, "pendingCoins")).intValue();
        int score = driver.game.getScore();
        assertTrue(coins >= 2);
        int total = score + 1200 * hearts + 100 * coins;

        // then the credits: the score goes into the normal table, stage cleared is saved
        driver.awaitScene("Credit");
        assertEquals(0, driver.game.getScore());
        assertEquals(0, driver.game.getCoins());
        assertTrue(driver.game.isStageCleared());
        assertEquals(true, StageState.loadSaveData()[0] != 0);
        int[] expected = {200000, 160000, 120000, 80000, 40000};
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
        assertTrue(driver.scene("Credit") != null);
        GameDriver.until("the credits run", 120, () -> ((Integer) GameDriver.get(driver.scene("Credit"), "elapsedFrames")).intValue() > 1300);
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("RankScene");
        MenuScene menu = (MenuScene) driver.scene("Menu");

        // with both stages cleared in normal mode, challenge starts without a payment
        driver.tap(GameDriver.FIRE);
        GameDriver.until("rank closed", () -> driver.scene("RankScene") == null);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("main menu", () -> GameDriver.phase(menu) == 1);
        driver.chooseMode(menu, 1);
        driver.awaitScene("Loading");
        assertEquals(1, driver.game.getLevel());
        assertTrue(driver.game.getCanvas().isShown());
    }
}
