package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Bullet;
import unnamed.Player;

public class EnemiesTest {

    /** type, offset from the player, y, score: each enemy where it acts, and whether it scores. */
    private static final int[][] ENEMIES = {
        {2, 60, 259, 1}, {3, 20, 180, 1}, {4, 100, 200, 1}, {5, 80, 200, 1}, {6, 50, 266, 1},
        {7, 120, 150, 1}, {8, 100, 248, 1}, {9, 70, 247, 1}, {10, 100, 249, 1}, {11, 100, 251, 1},
        {14, 100, 263, 0}, {16, 100, 255, 1}, {17, 120, 241, 1}, {18, 100, 150, 1}, {29, 60, 130, 1},
    };

    @Test
    public void everyEnemyMovesByItselfAndDiesWithItsScore() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        driver.scriptOff(map);
        driver.movePlayer(map, 560, 30);

        for (int[] enemy : ENEMIES) {
            // Renewed for each enemy, since any of them may reach the player.
            driver.run(() -> player.becomeInvincible(500));
            Actor unit = driver.spawn(map, enemy[0], player.x + enemy[1], enemy[2]);
            int x = unit.x, y = unit.y;
            GameDriver.until("type " + enemy[0] + " moving", () -> unit.x != x || unit.y != y);

            int score = driver.game.getScore();
            // Damage equal to the unit's remaining health kills it in one call.
            driver.run(() -> unit.damage(unit.getHealth()));
            driver.waitFrames(2);
            assertEquals("type " + enemy[0], enemy[3] == 1, driver.game.getScore() > score);
            GameDriver.until("type " + enemy[0] + " removed", () -> !driver.inPlay(map, unit));
            // Reset so the next enemy's score check starts from 0.
            driver.run(() -> driver.game.setScore(0));
        }

        // a bat out of the player's reach blinks when its wait is up, then hangs again
        Actor bat = driver.spawn(map, 3, player.x + 80, 180);
        GameDriver.until("the bat blinking", () -> bat.state == 3);
        // Only 5 seconds are allowed, so the bat must go back to hanging soon after blinking.
        GameDriver.until("the bat hanging again", 5, () -> bat.state == 2);

        // a UFO level with the player dives by a pixel at most and keeps its height
        driver.run(() -> player.becomeInvincible(500));
        Actor ufo = driver.spawn(map, 7, player.x + 30, player.y);
        // Checks 20 frames in a row; each y must stay within 1 pixel of the player's y.
        for (int y : driver.sample(20, () -> ufo.y)) {
            assertTrue("UFO at " + y, Math.abs(y - player.y) <= 1);
        }
    }
}
