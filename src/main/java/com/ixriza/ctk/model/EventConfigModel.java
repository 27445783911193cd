/*
 * Gson fills one of these per event_configs item through the implicit no-arg constructor, which is
 * why the field defaults hold when a field is left out.
 */
package com.ixriza.ctk.model;

import com.google.gson.annotations.SerializedName;
import com.ixriza.ctk.config.EventConfigManager;

/**
 * One entry of the server's "event_configs". A field the server leaves out keeps its default.
 */
public class EventConfigModel {
    private String name;
    private int policy = EventConfigManager.POLICY_DEFAULT;
    /** Seconds between uploads of cached events. */
    private long period = EventConfigManager.DEFAULT_PERIOD;
    /**
     * Reads either max_size or maxSize from the reply and writes max_size.
     */
    @SerializedName(value = "max_size", alternate = "maxSize")
    private int maxSize = EventConfigManager.DEFAULT_MAX_SIZE;

    public String getName() {
        return name;
    }

    public int getPolicy() {
        return policy;
    }

    public long getPeriod() {
        return period;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public String toString() {
        return "EventConfigModel{name=" + name + ", policy=" + policy + ", period=" + period
                + ", maxSize=" + maxSize + "}";
    }
}
