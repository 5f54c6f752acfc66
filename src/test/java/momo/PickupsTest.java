package momo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Player;

public class PickupsTest {

    @Test
    public void theHeartHealsAndCoinSilverAndGoldFlyToTheHudAndCount() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        // Health starts at 2, so the heart's healing shows as 3.
        driver.run(() -> player.setHealth(2));
        assertEquals(0, driver.game.getCoins());

        // the first area of the stage lays out a heart, a coin, a silver and a gold piece
        driver.press(GameDriver.RIGHT);
        GameDriver.until("the pickups passed", () -> player.x > 200);
        driver.release(GameDriver.RIGHT);
        assertEquals(3, player.getHealth());

        // the coin counts once; silver throws 5 coins and gold 10, all flying to the HUD
        GameDriver.until("16 coins", () -> driver.game.getCoins() == 16);
        // Thirty more frames show that no coin counts twice.
        driver.waitFrames(30);
        assertEquals(16, driver.game.getCoins());
        assertEquals(0, driver.game.getScore());
    }
}
