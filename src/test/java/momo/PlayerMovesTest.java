package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Player;

public class PlayerMovesTest {

    private static int playerState(Player player) {
        return player.state;
    }

    @Test
    public void walksWithAccelerationJumpsSquatsRestsAndFallsOffLedges() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        // 257 is the player's y when standing on the ground.
        assertEquals(257, player.y);

        // walking speeds up from 1 to 4 pixels a frame
        driver.press(GameDriver.RIGHT);
        int[] x = driver.sample(8, () -> player.x);
        driver.release(GameDriver.RIGHT);
        // The first step must be shorter than the eighth, which is 4 pixels.
        assertTrue(x[1] - x[0] < x[7] - x[6]);
        assertEquals(4, x[7] - x[6]);
        driver.waitFrames(3);
        // Three frames after release the player is back in state 0.
        assertEquals(0, playerState(player));

        // up jumps: rises, then lands back on the ground
        driver.press(GameDriver.UP);
        int[] y = driver.sample(24, () -> player.y);
        driver.release(GameDriver.UP);
        // Start at ground level and keep the highest point, i.e. the smallest y, of the 24
        // samples.
        int top = 257;
        for (int v : y) {
            top = Math.min(top, v);
        }
        // The jump must rise more than 32 pixels, i.e. above y 225.
        assertTrue(top < 257 - 32);
        driver.waitFrames(20);
        assertEquals(257, player.y);

        // key 3 jumps to the right
        int startX = player.x;
        driver.press(GameDriver.KEY_3);
        driver.waitFrames(10);
        driver.release(GameDriver.KEY_3);
        driver.waitFrames(20);
        // A key-3 jump covers more than 16 pixels to the right and lands back on the ground.
        assertTrue(player.x > startX + 16);
        assertEquals(257, player.y);

        // down squats while held: the box is 8 pixels shorter
        driver.press(GameDriver.DOWN);
        driver.waitFrames(3);
        assertEquals(4, playerState(player));
        // Squatting makes the box 29 - 8 = 21 pixels tall.
        assertEquals(21, player.getBounds().height);
        driver.release(GameDriver.DOWN);
        driver.waitFrames(3);
        assertEquals(0, playerState(player));
        assertEquals(29, player.getBounds().height);

        // standing still for 50 frames makes the player rest
        driver.waitFrames(55);
        assertEquals(5, playerState(player));

        // on top of the two-tile block, walking off its edge drops the player to the ground
        driver.run(() -> {
            // 225 = 257 - 32 is the top of the two-tile block; ten frames show the player stays
            // there.
            player.x = 250;
            player.y = 225;
        });
        driver.waitFrames(10);
        assertEquals(225, player.y);
        driver.press(GameDriver.RIGHT);
        // State 3 is the fall off the ledge.
        GameDriver.until("a fall off the ledge", () -> playerState(player) == 3);
        driver.release(GameDriver.RIGHT);
        driver.waitFrames(15);
        assertEquals(257, player.y);
    }
}
