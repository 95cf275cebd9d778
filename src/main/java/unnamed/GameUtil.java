package unnamed;

import java.util.Random;

/**
 * Small static helpers of the ad SDK: pixel alpha fill and random numbers.
 */
final class GameUtil {

    private static final Random random = new Random();

    private GameUtil() {
    }

    /**
     * Sets the alpha byte of every pixel to alpha, keeping its RGB. With skipClear set, fully
     * transparent pixels are left alone.
     */
    static void fillShadow(int[] pixels, int alpha, boolean skipClear) {
        for (int i = 0; i < pixels.length; i++) {
            if (skipClear && (pixels[i] >>> 24) == 0) {
                continue;
            }
            pixels[i] = (alpha << 24) | (pixels[i] & 0xffffff);
        }
    }

    /**
     * A random int from 0 to n - 1.
     */
    static int randomInt(int n) {
        return random.nextInt(n);
    }
}
