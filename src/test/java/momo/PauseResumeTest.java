package momo;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.pelrivel.game.framework2d.Game;

public class PauseResumeTest {

    @Test
    public void hostPauseStopsTheMusicAndResumeRestartsIt() throws Exception {
        GameDriver driver = new GameDriver();
        driver.toMainMenu(true);
        Player music = (Player) GameDriver.get(GameDriver.get(driver.game, "currentScreen"), "player");
        assertEquals(Player.STARTED, music.getState());

        MIDletBridge.getMIDletAccess(driver.game).pauseApp();
        assertEquals(Boolean.TRUE, GameDriver.get(driver.game, Game.class, "paused"));
        assertEquals(Player.PREFETCHED, music.getState());

        MIDletBridge.getMIDletAccess(driver.game).startApp();
        assertEquals(Boolean.FALSE, GameDriver.get(driver.game, Game.class, "paused"));
        assertEquals(Player.STARTED, music.getState());
    }
}
