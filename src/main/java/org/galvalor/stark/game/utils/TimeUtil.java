package org.galvalor.stark.game.utils;

public class TimeUtil {

    /**
     * The time taken from start to end, in the unit of the two values.
     */
    public static long getTakeTime(long start, long end) {
        return end - start;
    }
}
