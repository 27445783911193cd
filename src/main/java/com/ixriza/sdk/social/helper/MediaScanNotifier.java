package com.ixriza.sdk.social.helper;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about a saved file so that it shows in the gallery.
 */
public class MediaScanNotifier {
    public static void notifyMediaScan(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
