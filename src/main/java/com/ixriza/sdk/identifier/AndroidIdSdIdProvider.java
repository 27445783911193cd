/*
 * Supplies the sd id from the device's Android id, upper-cased. When the Android id is empty it
 * falls back to the UUID, also upper-cased. Each fetch is persisted through the base class.
 * getSdId tries memory first, then the stored value, then a fresh fetch.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * Android id数据缓存策略
 */
public final class AndroidIdSdIdProvider extends BaseIdentifier {

    private static volatile AndroidIdSdIdProvider instance;

    private AndroidIdSdIdProvider(Context context) {
        super(context);
    }


    public static BaseIdentifier getInstance(Context context) {
        if(instance == null) {
            synchronized (AndroidIdSdIdProvider.class) {
                if(instance == null) {
                    instance = new AndroidIdSdIdProvider(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void fetchId() {
        // Each call overwrites sdId and persists it, even when a value was already held.
        String androidId  = DeviceIdUtils.getAndroidId(appContext);
        if(TextUtils.isEmpty(androidId)) {
            sdId = UuidProvider.getInstance(appContext).getUuid().toUpperCase();
        } else {
            sdId = androidId.toUpperCase();
        }
        persist();
    }

    @Override
    public String getSdId() {
        if (TextUtils.isEmpty(sdId)) {
            sdId = getStoredId();
            if (TextUtils.isEmpty(sdId)) {
                fetchId();
            }
        }

        return sdId;
    }
}
