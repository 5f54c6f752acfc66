/*
 * Static helpers sharing one java.util.Random.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    private RandomUtil() {
    }

    public static boolean randomBoolean() {
        // nextInt() % 2 is -1, 0 or 1; only even values return true.
        if (random.nextInt() % 2 == 0) {
            return true;
        }
        return false;
    }

    public static int randomThree(int i) {
        return random.nextInt(3);
    }

    /**
     * Returns i up to j - 1; j must exceed i, or nextInt throws IllegalArgumentException.
     */
    public static int randomRange(int i, int j) {
        return random.nextInt(j - i) + i;
    }

}
