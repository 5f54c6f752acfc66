/*
 * Drives the static KeyFlags state directly: press and release only record input, and each update
 * turns it into per-frame edges that last exactly one update, while the held state persists.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyFlagsTest {

    @Test
    public void edgesShowForOneFrameAndHoldsLast() {
        KeyFlags.press(-5);
        KeyFlags.update();
        assertTrue(KeyFlags.pressedThisFrame(-5));
        assertTrue(KeyFlags.isHeld(-5));
        assertFalse(KeyFlags.hasReleases());

        // A second update with no new input clears the press edge but keeps the key held.
        KeyFlags.update();
        assertFalse(KeyFlags.pressedThisFrame(-5));
        assertTrue(KeyFlags.isHeld(-5));

        // a key the phone does not map changes nothing
        KeyFlags.press(99);
        KeyFlags.update();
        assertFalse(KeyFlags.pressedThisFrame(99));

        KeyFlags.release(-5);
        KeyFlags.update();
        assertTrue(KeyFlags.releasedThisFrame(-5));
        assertTrue(KeyFlags.hasReleases());
        assertFalse(KeyFlags.isHeld(-5));
        KeyFlags.update();
        assertFalse(KeyFlags.releasedThisFrame(-5));
        assertFalse(KeyFlags.hasReleases());
    }
}
