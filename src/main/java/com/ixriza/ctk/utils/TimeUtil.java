/*
 * Gives the "when" time of an event by returning its argument unchanged, so it applies no
 * correction itself.
 */
package com.ixriza.ctk.utils;

/**
 * Event times of the CTK library.
 */
public class TimeUtil {

    /**
     * The "when" of an event, in milliseconds. The server offset is not added here: the event's
     * "tt" field adds it to this value.
     */
    public static long getCorrectedTime(long timeMillis) {
        return timeMillis;
    }

    private TimeUtil() {
    }
}
