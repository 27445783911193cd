/*
 * Reads the processor count from the Java runtime on each call.
 */
package com.ixriza.sdk.component.http.util;

public class CpuUtil {

    /**
     * Processors available to the VM, at least 1.
     */
    public static int getNumberOfCPUCores() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
