/*
 * Builds event rows by handing off to CtkErrorReporter. It also turns rows and failed event inputs
 * into plain maps for logging, and each call returns a new HashMap.
 */
package com.ixriza.ctk.utils;

import com.ixriza.ctk.http.report.CtkErrorReporter;
import com.ixriza.ctk.model.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds event rows and the maps written to the SDK log about them.
 */
public class EventUtil {

    /**
     * An event row {what, cxt, when, tt, trace_time, whom}, built as CtkErrorReporter builds its
     * own.
     */
    public static EventModel createEventModel(String what, Map<String, Object> context) {
        return CtkErrorReporter.createEvent(what, context);
    }

    /**
     * {events: [data of each row], count}. A null list gives count 0.
     */
    public static Map<String, Object> eventsToMap(List<EventModel> events) {
        List<String> data = new ArrayList<>();
        if (events != null) {
            for (EventModel event : events) {
                // A null row keeps its place as a null entry, so count always equals the size of
                // the input list.
                data.add(event == null ? null : event.getData());
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("events", data);
        map.put("count", data.size());
        return map;
    }

    /**
     * {what, cxt} of an event that could not be built.
     */
    public static Map<String, Object> createErrorContext(String what, Map<String, Object> context) {
        Map<String, Object> map = new HashMap<>();
        map.put("what", what);
        // The context is copied one level deep, so later puts or removes on the caller's map do
        // not show in the logged one.
        map.put("cxt", context == null ? null : new HashMap<>(context));
        return map;
    }

    private EventUtil() {
    }
}
