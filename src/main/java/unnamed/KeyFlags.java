/*
 * Static key state with edge detection. GameView's key callbacks set and clear bits in keys as
 * events arrive; update() moves currentKeys to previousKeys and copies keys into currentKeys. It
 * must run once per frame before the queries, which compare only those two snapshots, so a press
 * and release that both fall between two update() calls leave no trace.
 */
package unnamed;

public final class KeyFlags {
    private static long keys;
    private static long previousKeys;
    private static long currentKeys;

    private KeyFlags() {}

    public static void update() {
        previousKeys = currentKeys;
        currentKeys = keys;
    }

    public static void press(final int key) {
        // Unknown codes give mask 0, so pressing them leaves keys unchanged.
        keys |= keyBit(key);
    }

    public static void release(final int key) {
        keys &= ~keyBit(key);
    }

    public static boolean hasReleases() {
        // Compares the masks as numbers rather than bit by bit: previous 16 and current 0 give
        // true, previous 16 and current 32 give false.
        return currentKeys < previousKeys;
    }

    public static boolean pressedThisFrame(final int key) {
        return (currentKeys & keyBit(key)) != 0L
            && (previousKeys & keyBit(key)) == 0L;
    }

    public static boolean releasedThisFrame(final int key) {
        return (currentKeys & keyBit(key)) == 0L
            && (previousKeys & keyBit(key)) != 0L;
    }

    public static boolean isHeld(final int key) {
        return (currentKeys & keyBit(key)) != 0L;
    }

    // Maps a key code to its bit in the key masks; unknown keys map to no bit.
    private static long keyBit(final int key) {
        // Bits 11 and 12 are not assigned to any key.
        switch (key) {
            case -11:
                return 1L << 0;
            case -8:
                return 1L << 1;
            case -7:
                return 1L << 2;
            case -6:
                return 1L << 3;
            case -5:
                return 1L << 4;
            case -4:
                return 1L << 5;
            case -3:
                return 1L << 6;
            case -2:
                return 1L << 7;
            case -1:
                return 1L << 8;
            case 35:
                return 1L << 9;
            case 42:
                return 1L << 10;
            case 48:
                return 1L << 13;
            case 49:
                return 1L << 14;
            case 50:
                return 1L << 15;
            case 51:
                return 1L << 16;
            case 52:
                return 1L << 17;
            case 53:
                return 1L << 18;
            case 54:
                return 1L << 19;
            case 55:
                return 1L << 20;
            case 56:
                return 1L << 21;
            case 57:
                return 1L << 22;
            default:
                return 0L;
        }
    }
}
