/*
 * Eagerly made singleton that forwards business data to IxriZaLogger.logInfo and nowhere else.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Business data of other modules, written to the SDK log under its event key.
 */
public class BusinessReporter {

    private static final BusinessReporter instance = new BusinessReporter();

    public static BusinessReporter getInstance() {
        return instance;
    }

    private BusinessReporter() {
    }

    public void reportBusinessData(String apiName, Map<String, Object> eventInfo) {
        // apiName becomes the log key, the map is passed unchanged, and the second argument is
        // null.
        IxriZaLogger.logInfo(apiName, null, eventInfo);
    }

    /**
     * The partner and table name travel with the data.
     */
    public void reportBusinessDataToKafka(String partner, String tableName, Map<String, Object> data) {
        // The data is copied into a new map, so the caller's map is never changed by the added
        // keys.
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        // These are put after the copy, so they replace any partner or tablename keys already in
        // data. For example, data with partner x and the argument y logs partner y.
        params.put("partner", partner);
        params.put("tablename", tableName);
        // Every call logs under the same fixed key "kafka", whatever the table name.
        IxriZaLogger.logInfo("kafka", null, params);
    }
}
