// Stand-in for Google Play services' advertising-id client: no advertising id is available here,
// so the identifier falls back to its install UUID.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static class Info {
        public String getId() {
            // Always null in this stub; in Play services, getId gives the advertising id.
            return null;
        }
    }
}
