/*
 * Starts a new game from the mode menu and checks the loading caption, the first stage's opening
 * state and how its opening message pages and closes.
 */
package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextStyle;

public class NewGameTest {

    @Test
    public void loadingShowsTheCaptionThenTheOpeningScriptRuns() {
        GameDriver driver = new GameDriver();
        // Mode 0 is the first entry of the mode menu reached through toMainMenu.
        driver.chooseMode(driver.toMainMenu(false), 0);
        driver.awaitScene("Loading");
        // The caption is read through reflection from the Loading scene's message field.
        assertEquals("第一关 森林", ((TextStyle) GameDriver.get(driver.scene("Loading"), "message")).getText());
        assertEquals(0, driver.game.getLevel());

        driver.awaitScene("/stage/1.emd");
        MapScene map = (MapScene) driver.scene("/stage/1.emd");
        GameDriver.until("opening message", () -> Boolean.TRUE.equals(GameDriver.get(map, "messageVisible")));
        // One frame after the message shows, the player and camera state are asserted.
        driver.waitFrames(1);
        assertNotNull(map.getPlayer());
        assertEquals(3, map.getPlayer().getHealth());
        assertTrue(map.cameraFixed);
        // The game's currentIndex is expected to be 1 at this point.
        assertEquals(new Integer(1), GameDriver.get(driver.game, "currentIndex"));
        assertTrue(((Integer) GameDriver.get(map, "curtainOffset")).intValue() > 0);

        // the left soft key turns the page once the first is out, and opens no menu; fire
        // pages on and closes the message
        int page = ((Integer) GameDriver.get(map, "charsPerLine")).intValue() * ((Integer) GameDriver.get(map, "linesPerPage")).intValue();
        // The page size is charsPerLine times linesPerPage, for example 10 by 3 gives 30
        // characters; the text must be longer than that so SOFT_LEFT has a second page to turn to.
        assertTrue(((String) GameDriver.get(map, "messageText")).length() > page);
        // Waits until exactly one page has been typed out, the point at which SOFT_LEFT turns the
        // page.
        GameDriver.until("first page out", () -> ((Integer) GameDriver.get(map, "messageCharIndex")).intValue() == page);
        driver.tap(GameDriver.SOFT_LEFT);
        driver.waitFrames(2);
        assertTrue(((Integer) GameDriver.get(map, "messageStartIndex")).intValue() > 0);
        assertNull(driver.scene("SubMenuScene"));
        assertTrue(map.isVisible());
        // At most six FIRE taps, so a message that never closes fails the assertion below instead
        // of looping forever.
        for (int i = 0; i < 6 && Boolean.TRUE.equals(GameDriver.get(map, "messageVisible")); i++) {
            driver.tap(GameDriver.FIRE);
        }
        assertFalse(Boolean.TRUE.equals(GameDriver.get(map, "messageVisible")));
        // the step after the message ran only once it closed
        assertEquals(1, driver.game.getVariable(0));
    }
}
