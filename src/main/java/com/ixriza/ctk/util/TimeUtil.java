/*
 * Reads the device wall clock in milliseconds, with no server offset applied.
 */
package com.ixriza.ctk.util;

/**
 * The device clock, as sent to the time-offset request.
 */
public class TimeUtil {

    /**
     * Current device time in milliseconds.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    private TimeUtil() {
    }
}
