/*
 * Checks a permission against the SDK's Application, falling back to its current activity, and
 * returns false when neither has been set.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sy277.sdk.core.SY277SDK;

public class PermissionUtils {
    public static boolean isGranted(String permission) {
        Context context = SY277SDK.getInstance().getApplication();
        if (context == null) context = SY277SDK.getInstance().sdkActivity;
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
