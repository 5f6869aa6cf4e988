/*
 * runOnIOThread runs tasks on a shared cached pool that grows as needed. runOnUiThread posts to
 * the main looper, so the task runs later even when called from the main thread.
 */
package com.sy277.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static void runOnIOThread(Runnable runnable) {
        IO.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        UI.post(runnable);
    }
}
