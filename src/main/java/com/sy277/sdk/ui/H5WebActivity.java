/*
 * Activity that shows one URL in a WebView with JavaScript on and an SdkJsBridge exposed to the
 * page under its NAME. Callers put the URL and orientation into intent extras through start, and
 * onCreate reads them back.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 在 WebView 中打开 SDK 的网页（用户中心、支付、试玩、实名认证） */
public class H5WebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ORIENTATION = "orientation";

    public static void goToWebActivity(Context context, String url, int orientation) {
        start(context, H5WebActivity.class, url, orientation);
    }

    /**
     * Package-private so subclasses can pass their own class. FLAG_ACTIVITY_NEW_TASK is added only
     * when the context is not an activity, which the platform requires in that case.
     */
    static void start(Context context, Class<? extends Activity> cls, String url, int orientation) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, which is SCREEN_ORIENTATION_LANDSCAPE.
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, 0));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl so the first page load can already see it.
        webView.addJavascriptInterface(new SdkJsBridge(this), SdkJsBridge.NAME);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
