/*
 * Supplies random integers from one shared Random with a fixed seed. Because of the seed, the
 * sequence repeats on every process start.
 */
package de.qualadex.qualadex.util;

import java.util.Random;

public class RandomHelper {

    private static RandomHelper INSTANCE = null;

    private Random random;

    public static RandomHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RandomHelper();
        }
        return INSTANCE;
    }

    /**
     * With a fixed seed, the same calls in the same order return the same values in each run.
     */
    private RandomHelper() {
        random = new Random();
        random.setSeed(19580427);
    }

    /**
     * Returns a value from 0 to maxValue - 1. Random.nextInt throws if maxValue is not positive.
     */
    public int randomInt(int maxValue) {
        return random.nextInt(maxValue);
    }

    /**
     * Both bounds are inclusive. For example, (3, 5) calls nextInt(3) and adds 3, giving 3, 4 or
     * 5.
     */
    public int randomInt(int minValue, int maxValue) {
        return randomInt(maxValue - minValue + 1) + minValue;
    }

}
