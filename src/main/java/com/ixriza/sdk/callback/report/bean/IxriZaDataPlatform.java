/*
 * Lists the report platforms and looks one up from its name, ignoring letter case.
 */
package com.ixriza.sdk.callback.report.bean;

/**
 * Report platforms an event can be addressed to by name.
 */
public enum IxriZaDataPlatform {
    IXRIZA;

    /**
     * The platform of that name (case ignored), or null for an unknown name.
     */
    public static IxriZaDataPlatform getIxriZaDataPlatform(String name) {
        for (IxriZaDataPlatform platform : values()) {
            // equalsIgnoreCase returns false for null, so a null name falls through to the null
            // result.
            if (platform.name().equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return null;
    }
}
