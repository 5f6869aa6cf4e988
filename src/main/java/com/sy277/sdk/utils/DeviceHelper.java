/*
 * Keeps the device id in a static field. init fills it once from Settings.Secure.ANDROID_ID and
 * also writes it to the data cache under "ANDROID_ID".
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;

public class DeviceHelper {
    /** 发给服务器的设备号 */
    public static String mANDROIDID = "";

    /** 缓存中没有设备号时取 Android id，并存入缓存供 doAppInit 恢复 */
    public static void init(Context context) {
        // An id that is already set, for example one restored from the cache, is kept and the
        // system is not asked again.
        if (!TextUtils.isEmpty(mANDROIDID)) return;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If the system returns no id, the field and the cache stay as they are.
        if (TextUtils.isEmpty(id)) return;
        mANDROIDID = id;
        ACache.get(CacheManager.getInstance().getDataCacheFileDir()).put("ANDROID_ID", id);
    }
}
