/*
 * A full-screen canvas that forwards input into static state: key presses and releases go to
 * KeyFlags by key code, and pointer press, drag and release update Input's pressed flag and
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased rather than
        // suppressing them.
        super(false);
        setFullScreenMode(true);
    }

    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    protected final void keyPressed(final int keyCode) {
        KeyFlags.press(keyCode);
    }

    protected final void keyReleased(final int keyCode) {
        KeyFlags.release(keyCode);
    }

    protected final void pointerPressed(final int x, final int y) {
        Input.setPressed(true);
        Input.setPointer(x, y);
    }

    protected final void pointerReleased(final int x, final int y) {
        Input.setPressed(false);
        Input.setPointer(x, y);
    }

    protected final void pointerDragged(final int x, final int y) {
        Input.setPressed(true);
        Input.setPointer(x, y);
    }
}
