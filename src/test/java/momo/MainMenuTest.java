package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainMenuTest {

    /**
     * Reads an Integer field by reflection; a null field fails the unboxing.
     */
    private static int selection(MenuScene menu, String field) {
        return ((Integer) GameDriver.get(menu, field)).intValue();
    }

    @Test
    public void cursorWrapsAndStartNewReturnSlideBetweenMenus() {
        GameDriver driver = new GameDriver();
        MenuScene menu = driver.toMainMenu(false);

        // Up from entry 0 wraps to the last entry, 5, and down wraps back to 0.
        driver.tap(GameDriver.UP);
        assertEquals(5, selection(menu, "mainSelection"));
        driver.tap(GameDriver.DOWN);
        assertEquals(0, selection(menu, "mainSelection"));

        // start slides to the sub menu
        driver.tap(GameDriver.FIRE);
        // Phase 1 is the main menu, 2 the sub menu and 3 the mode menu.
        GameDriver.until("sub menu", () -> GameDriver.phase(menu) == 2);

        // continue is locked until the lifelong save is bought: nothing happens
        assertFalse(driver.game.isBonusUnlocked());
        driver.choose(1);
        // Ten frames give a locked continue time to act; the unchanged phase and the missing
        // Loading scene show it did not.
        driver.waitFrames(10);
        assertEquals(2, GameDriver.phase(menu));
        assertNull(driver.scene("Loading"));

        // return slides back to the main menu
        driver.choose(1);
        GameDriver.until("main menu", () -> GameDriver.phase(menu) == 1);

        // start, then new slides to the mode menu; challenge is locked before a normal clear
        driver.tap(GameDriver.FIRE);
        GameDriver.until("sub menu", () -> GameDriver.phase(menu) == 2);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("mode menu", () -> GameDriver.phase(menu) == 3);
        assertEquals(Boolean.FALSE, GameDriver.get(menu, "challengeUnlocked"));

        // return from the mode menu (up wraps to it) slides back to the sub menu
        driver.tap(GameDriver.UP);
        assertEquals(2, selection(menu, "modeSelection"));
        driver.tap(GameDriver.FIRE);
        GameDriver.until("sub menu", () -> GameDriver.phase(menu) == 2);
    }
}
