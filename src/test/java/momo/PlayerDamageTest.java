package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Player;

public class PlayerDamageTest {

    @Test
    public void attacksIsHurtAndBlinksOnSpikesIsPushedByConveyorsAndDies() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();

        // fire shoots one of the three pooled bullets and costs 10 points
        driver.run(() -> driver.game.setScore(100));
        driver.tap(GameDriver.FIRE);
        driver.waitFrames(2);
        // 100 - 10 = 90 for one shot.
        assertEquals(90, driver.game.getScore());
        // The shot may take any of the three pool slots.
        assertTrue(map.getBullet(0).state == 0 || map.getBullet(1).state == 0
                || map.getBullet(2).state == 0);

        // no enemies from the script here: this checks the tiles alone
        driver.run(() -> ((Episode[]) GameDriver.get(map, "triggers"))[3].enabled = false);

        // the spikes hurt once, then the player blinks and takes no more tile damage
        driver.movePlayer(map, 300, 20);
        driver.press(GameDriver.RIGHT);
        GameDriver.until("hurt by spikes", () -> player.getHealth() < 3);
        driver.release(GameDriver.RIGHT);
        assertEquals(2, player.getHealth());
        assertTrue(player.isHurt());
        // Over six frames the blinking player is visible in exactly three of them.
        int[] visible = driver.sample(6, () -> Boolean.TRUE.equals(GameDriver.get(player, Actor.class, "visible")) ? 1 : 0);
        assertTrue(visible[0] + visible[1] + visible[2] + visible[3] + visible[4] + visible[5] == 3);
        // Forty frames outlast the blinking; health stays at 2 because the blinking player took no
        // more spike damage.
        driver.waitFrames(40);
        assertFalse(player.isHurt());
        assertEquals(2, player.getHealth());

        // conveyors push a player standing on them west or east
        driver.movePlayer(map, 400, 2);
        int[] west = driver.sample(3, () -> player.x);
        // Conveyors move a standing player 2 pixels a frame: -2 going west and +2 going east.
        assertEquals(-2, west[1] - west[0]);
        driver.movePlayer(map, 470, 2);
        int[] east = driver.sample(3, () -> player.x);
        assertEquals(2, east[1] - east[0]);

        // with one heart left the spikes kill: the player drops out of play and the camera stops
        driver.run(() -> player.setHealth(1));
        driver.movePlayer(map, 300, 20);
        driver.press(GameDriver.RIGHT);
        // Death takes the player out of play, so wait for it to become inactive.
        GameDriver.until("death", () -> !player.isActive());
        driver.release(GameDriver.RIGHT);
        assertEquals(0, player.getHealth());
        assertFalse(map.cameraFixed);
    }
}
