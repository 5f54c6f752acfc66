/*
 * Picks exit from the main menu and checks that the game loop stops, the resource cache is emptied
 * and the MIDlet is no longer current.
 */
package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.pelrivel.game.framework2d.Game;

public class ExitTest {

    @Test
    public void exitEndsTheLoopClearsResourcesAndDestroysTheMidlet() {
        GameDriver driver = new GameDriver();
        driver.toMainMenu(true);

        // UP from the start entry reaches exit, and FIRE selects it.
        driver.tap(GameDriver.UP);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != driver.game);
        assertEquals(Boolean.FALSE, GameDriver.get(driver.game, Game.class, "running"));
        assertEquals(0, ((Hashtable) GameDriver.get(driver.game.getManager(), "cache")).size());
        assertNotSame(driver.game, MIDletBridge.getCurrentMIDlet());
    }
}
