/*
 * Shows the exit page as its own activity class, started through the start helper it shares with
 * H5WebActivity.
 */
package com.sy277.sdk.ui;

import android.app.Activity;

/** 退出页 */
public class ExitWebActivity extends H5WebActivity {
    public static void goToWebActivity(Activity activity, String url, int orientation) {
        start(activity, ExitWebActivity.class, url, orientation);
    }
}
