/*
 * Supplies key-value fields that IxriZaLogger appends to each line; a null or empty map adds
 * nothing.
 */
package com.ixriza.sdk.component.logger;

import java.util.Map;

/**
 * Gives the logger the app and player fields (app id, channel, player, server...) that go with
 * every log line. Called on each log, so values may change over time.
 */
public interface SDKInfoProvider {

    Map<String, String> getSDKInfo();
}
