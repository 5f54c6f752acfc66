/*
 * Keeps static pointer and press state, fed by setPointer and setPressed and sampled once per game
 * update by update. isTapped is true only for the one update in which a press first appears; the
 * next update sets both flags and turns it off.
 */
package unnamed;

import com.pelrivel.game.framework2d.Point;

public final class Input {

    private static Point pointer = new Point();
    private static boolean pressedNow;
    private static boolean pressedPrev;
    private static boolean releasedPrev;

    private Input() {

    }

    public static void setPointer(int x, int y) {
        pointer.x = x;
        pointer.y = y;
    }

    public static void setPressed(boolean state) {
        pressedNow = state;
    }

    public static void update() {
        releasedPrev = pressedPrev;
        pressedPrev = pressedNow;
    }

    public static boolean isTapped() {
        return !releasedPrev && pressedPrev;
    }

    /**
     * Returns the shared Point that setPointer changes in place.
     */
    public static Point getPointer() {
        return pointer;
    }
}
