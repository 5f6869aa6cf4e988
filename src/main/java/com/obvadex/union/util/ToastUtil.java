/*
 * Shows a short toast from any thread by posting to the main looper, with SdkContext's context.
 */
package com.obvadex.union.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obvadex.union.pay.SdkContext;

public class ToastUtil {
    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SdkContext.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
