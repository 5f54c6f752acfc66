/*
 * Simulates the host pausing and resuming the MIDlet through MIDletBridge and checks that the game
 * flag, the menu music player and each scene's onPause/onResume follow. A listener component added
 * to the game counts the calls it receives.
 */
package momo;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.pelrivel.game.framework2d.Game;

import unnamed.CanvasPainter;
import unnamed.GameComponent;

public class PauseResumeTest {

    @Test
    public void hostPauseStopsTheMusicAndResumeRestartsIt() throws Exception {
        GameDriver driver = new GameDriver();
        driver.toMainMenu(true);
        // The MMAPI Player is reached through reflection: the game's currentMusic object, then its
        // player field.
        Player music = (Player) GameDriver.get(GameDriver.get(driver.game, "currentMusic"), "player");
        assertEquals(Player.STARTED, music.getState());

        // each scene is told of the pause, then of the resume
        int[] paused = new int[1], resumed = new int[1];
        driver.game.addObject(new GameComponent(driver.game, "Listener", 99) {
            public void onPause() { paused[0]++; }
            public void onResume() { resumed[0]++; }
            public void init() {}
            public void draw(CanvasPainter s) {}
            public void start() {}
            public void update() {}
            public void dispose() {}
        });
        // The listener has to be registered as a scene before the pause, or it would not be told
        // of it.
        driver.awaitScene("Listener");

        MIDletBridge.getMIDletAccess(driver.game).pauseApp();
        // The three-argument get reads the paused field declared on Game itself.
        assertEquals(Boolean.TRUE, GameDriver.get(driver.game, Game.class, "paused"));
        // A stopped MMAPI Player goes back to PREFETCHED, so the music is halted but still ready
        // to start again.
        assertEquals(Player.PREFETCHED, music.getState());
        assertEquals(1, paused[0]);
        assertEquals(0, resumed[0]);

        MIDletBridge.getMIDletAccess(driver.game).startApp();
        assertEquals(Boolean.FALSE, GameDriver.get(driver.game, Game.class, "paused"));
        assertEquals(Player.STARTED, music.getState());
        assertEquals(1, resumed[0]);
    }
}
