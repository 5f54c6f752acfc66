package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Bullet;
import unnamed.Player;

public class ContactTest {

    @Test
    public void contactHurtsOrStunsAndBulletsHitOrAreReflected() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        driver.scriptOff(map);
        // Thirty frames let the player settle at x 560 before units are spawned beside it.
        driver.movePlayer(map, 560, 30);

        // the energy ball stuns instead of hurting
        Actor ball = driver.spawn(map, 29, player.x, player.y);
        driver.waitFrames(2);
        // Mode 2 is the stunned mode, and health is still the starting 3.
        assertEquals(2, ((Integer) GameDriver.get(player, "mode")).intValue());
        assertEquals(3, player.getHealth());
        driver.run(() -> map.removeUnit(ball));
        driver.waitFrames(30);

        // a mummy walking into the player hurts it
        Actor mummy = driver.spawn(map, 2, player.x + 30, 259);
        GameDriver.until("hurt by the mummy", () -> player.getHealth() == 2);

        // bullets take the mummy's three hearts
        driver.run(() -> player.becomeInvincible(500));
        driver.movePlayer(map, mummy.x - 100, 10);
        driver.press(GameDriver.FIRE);
        GameDriver.until("the mummy shot", () -> !mummy.isActive());
        driver.release(GameDriver.FIRE);
        assertEquals(0, mummy.getHealth());

        // a bullet on the hunk's body below its head is sent back
        Actor hunk = driver.spawn(map, 17, player.x + 60, 241);
        driver.waitFrames(2);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("a reflected bullet", () -> {
            // There are three bullet slots. A reflected bullet is recognised as one in state 0
            // that is dead.
            for (int i = 0; i < 3; i++) {
                Bullet bullet = map.getBullet(i);
                if (bullet.state == 0 && bullet.isDead()) {
                    return true;
                }
            }
            return false;
        });
        // Still 8, so no bullet landed. The same 8 is dealt below to kill the hunk in one call.
        assertEquals(8, hunk.getHealth());

        // the hunk's death marks the other units dead
        Actor bat = driver.spawn(map, 3, player.x - 100, 120);
        driver.run(() -> hunk.damage(8));
        driver.waitFrames(2);
        assertTrue(bat.isDead());
    }
}
