/*
 * Computes one upper-case identifier: the Android id in China mode or the Google Advertising Id
 * otherwise, with the UUID as the fallback. Once the value is non-empty it is kept in memory for
 * the rest of the process. Nothing in this class stores it.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * IfId的获取与缓存
 */
public class IfIdProvider {
    private static final String VERSION = "1.0.0";
    private static volatile IfIdProvider instance;

    private Context context;

    private String ifId;


    public static IfIdProvider getInstance(Context context) {

        if (instance == null) {
            synchronized (IfIdProvider.class) {
                if (instance == null) {
                    instance = new IfIdProvider(context);
                }
            }
        }

        return instance;
    }


    /**
     * Unlike the other providers, it keeps the Context as passed instead of converting it to the
     * application context.
     */
    private IfIdProvider(Context context) {
        this.context = context;
    }


    /**
     * IfId的当前版本
     * @return 当前版本
     */
    public static String getVersion(){
        return VERSION;
    }

    /**
     * 获取唯一标识：中国版取Android id，国际版取Google Advertising Id，
     * 为空时取uuid，结果转为大写。
     * 国际版需要在子线程调用
     */
    public String getIfId() {
        if (TextUtils.isEmpty(ifId)) {
            // chinaVersion is read at call time, so the mode in effect at the first successful
            // call fixes the id for the rest of the process.
            if(IxriZaIdentifier.chinaVersion) {
                ifId = DeviceIdUtils.getAndroidId(context);
            } else {
                // This check comes before AdIdProvider, whose getAdId also throws on the main
                // thread; the China branch has no such check.
                if (DeviceIdUtils.isMainThread()) {
                    throw new RuntimeException("不能在主线程中调用getIfId方法来获取IfId !!!");
                }
                ifId = AdIdProvider.getInstance(context).getAdId();
            }

            if(TextUtils.isEmpty(ifId)) {
                ifId = UuidProvider.getInstance(context).getUuid();
            }

            // The id is empty only if every source returned empty; then nothing is cached, and the
            // next call tries again.
            if(!TextUtils.isEmpty(ifId)) {
                ifId = ifId.toUpperCase();
            }
        }

        return ifId;
    }

    /**
     * 获取当前缓存的唯一标识
     */
    public String getCachedIfId() {

        // Null until getIfId has set a value.
        return ifId;
    }
}
