/*
 * Holds the preload manifest's two URL collections and merges them per game. getSubResourceUrls is
 * the only place that combines them, and getSubResourceSize rebuilds the same merged list just to
 * count it.
 */
package com.ixriza.sdk.component.preload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page's manifest ("mainfest.json"): sub-resource URLs to cache for every game, and per game
 * id, e.g. {"common":["https://h/app.js"],"games":{"1001":["https://h/1001.css"]}}.
 */
public class ResourceConfig {
    private List<String> common;
    private Map<String, List<String>> games;

    /**
     * A new list on every call (common first, then the game's own), so callers may change it.
     */
    public List<String> getSubResourceUrls(String gameId) {
        List<String> urls = new ArrayList<>();
        if (common != null) {
            urls.addAll(common);
        }
        // A null game id, a missing games map or an unknown id adds nothing, so the result holds
        // only the common URLs, or is empty when common is null too.
        if (games != null && gameId != null && games.get(gameId) != null) {
            urls.addAll(games.get(gameId));
        }
        return urls;
    }

    /**
     * Duplicates are not removed, so a URL in both common and the game's list counts twice.
     */
    public int getSubResourceSize(String gameId) {
        return getSubResourceUrls(gameId).size();
    }
}
