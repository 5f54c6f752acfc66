/*
 * Checks that choosing main-menu entry 4 makes the game hand a URL to the platform, seen as the
 * emulator's message text, and that the menu is back in phase 1 two frames after that.
 */
package momo;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class SnsTest {

    @Test
    public void snsHandsTheJadUrlToThePlatform() {
        List<String> messages = new Vector<String>();
        // The listener is added before the driver is built, so every message from the game start
        // onward is collected.
        Message.addListener((level, title, text, error) -> messages.add(text));
        GameDriver driver = new GameDriver();
        MenuScene menu = driver.toMainMenu(false);

        driver.choose(4);
        GameDriver.until("platform request", () -> messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost/momo"));
        driver.waitFrames(2);
        assertEquals(1, GameDriver.phase(menu));
    }
}
