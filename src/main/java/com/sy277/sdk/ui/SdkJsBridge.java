/*
 * Receives calls from page script, which the platform makes on a WebView background thread. Each
 * call posts to the UI thread, finishes the hosting web activity, and then passes the result to
 * the registered SY277Callback if there is one.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.utils.ThreadUtils;

/** SDK 网页通过 window.sy277 告知用户的操作 */
public class SdkJsBridge {
    public static final String NAME = "sy277";
    private final Activity activity;

    public SdkJsBridge(Activity activity) {
        this.activity = activity;
    }

    /** 退出页：confirmed 为 true 退出游戏，false 继续游戏 */
    @JavascriptInterface
    public void exit(final boolean confirmed) {
        // The message is chosen from the flag: "退出游戏" when the player confirmed, "继续游戏" otherwise.
        answer(cb -> cb.onExit(confirmed, confirmed ? "退出游戏" : "继续游戏"));
    }

    /** 支付页：支付结果 */
    @JavascriptInterface
    public void payResult(final boolean success, final String msg) {
        answer(cb -> cb.onPay(success, msg));
    }

    /** 用户中心：退出登录 */
    @JavascriptInterface
    public void logout() {
        // The SDK logout runs before onUserLogout, so the callback already sees cleared user
        // state.
        answer(cb -> {
            SY277SDK.getInstance().logout();
            cb.onUserLogout();
        });
    }

    private interface Answer {
        void to(SY277Callback callback);
    }

    private void answer(final Answer answer) {
        ThreadUtils.runOnUiThread(() -> {
            // The page closes even when no callback is registered.
            activity.finish();
            SY277Callback callback = SY277SDK.getInstance().getCallback();
            if (callback != null) answer.to(callback);
        });
    }
}
