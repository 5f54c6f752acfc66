package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Player;

public class ScriptTest {

    /**
     * Episodes are taken from the map's trigger array by index.
     */
    private static Episode episode(MapScene map, int index) {
        return ((Episode[]) GameDriver.get(map, "triggers"))[index];
    }

    @Test
    public void areaAndRemovalEventsRunTheirEpisodesAndBlockingStepsHoldTheSequence() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        MapLayer[] layers = (MapLayer[]) GameDriver.get(map, "layers");
        // Variable 1 is kept as a starting value, and the checks below are made relative to it.
        int var1 = driver.game.getVariable(1);

        // entering the first area: units made, variables set, sound played, episode switched off
        driver.press(GameDriver.RIGHT);
        // Reaching x 96 enters area 0; three frames let its episode run.
        GameDriver.until("area 0 entered", () -> player.x >= 96);
        driver.waitFrames(3);
        assertFalse(episode(map, 1).enabled);
        assertEquals(var1 + 1, driver.game.getVariable(1));
        assertEquals(var1 + 1, driver.game.getVariable(3));
        assertNotNull(GameDriver.get(map, "soundEffect"));

        // leaving it removes the crystal, whose removal event switches the background colour off
        GameDriver.until("area 0 left", () -> player.x >= 112);
        driver.release(GameDriver.RIGHT);
        driver.waitFrames(3);
        assertNull(GameDriver.unitNamed(map, "crystal"));
        assertFalse(layers[2].isVisible());
        assertEquals(Boolean.FALSE, GameDriver.get(map, "drawBackground"));

        // the bee's episode needs variable 1 >= variable 2: with 2 higher it stays off
        driver.run(() -> driver.game.setVariable(2, 1000));
        driver.movePlayer(map, 870, 20);
        driver.press(GameDriver.RIGHT);
        driver.waitFrames(6);
        driver.release(GameDriver.RIGHT);
        // The episode has not run, so it stays enabled and logic is not paused.
        assertTrue(episode(map, 7).enabled);
        assertEquals(Boolean.FALSE, GameDriver.get(map, "gameLogicPaused"));

        // with the condition met it runs: logic pauses, the camera moves and the bee flies in
        // before the bee itself is made
        driver.run(() -> driver.game.setVariable(2, 0));
        // The player is put back before the area again, since the first approach already went past
        // it.
        driver.movePlayer(map, 870, 20);
        driver.press(GameDriver.RIGHT);
        GameDriver.until("the boss episode", () -> !episode(map, 7).enabled);
        driver.release(GameDriver.RIGHT);
        driver.waitFrames(1);
        assertEquals(Boolean.TRUE, GameDriver.get(map, "gameLogicPaused"));
        assertNull(GameDriver.unitNamed(map, "bee"));
        // The camera pans to 720 before the bee is made, and at least 14 frames pass between the
        // two.
        GameDriver.until("camera moved", () -> map.getCameraX() == 720);
        assertNull(GameDriver.unitNamed(map, "bee"));
        long moved = driver.frames();
        GameDriver.until("the bee", () -> GameDriver.unitNamed(map, "bee") != null);
        assertTrue(driver.frames() - moved >= 14);
        driver.waitFrames(2);
        assertEquals(Boolean.FALSE, GameDriver.get(map, "gameLogicPaused"));
        assertEquals(new Integer(3), GameDriver.get(driver.game, "currentIndex"));
        // The episode ends at script index 3 and leaves variable 1 back at its starting value.
        assertEquals(var1, driver.game.getVariable(1));
    }
}
