/*
 * Reads the zip comment of the installed APK and, if it is not empty, stores it trimmed as
 * SDKModel.channel. Any failure is logged and leaves the channel as it was, "0" by default.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.sy277.sdk.model.SDKModel;

import java.util.zip.ZipFile;

public class SdkUtils {
    /** APK 的 zip 注释即渠道号 */
    public static void readApkComment(Activity activity) {
        try (ZipFile zip = new ZipFile(activity.getPackageCodePath())) {
            String comment = zip.getComment();
            if (!TextUtils.isEmpty(comment)) SDKModel.getInstance().channel = comment.trim();
        } catch (Exception e) {
            L.e("readApkComment: " + e.getMessage());
        }
    }
}
