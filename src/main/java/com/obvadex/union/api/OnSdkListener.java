package com.obvadex.union.api;

/** What the union tells the game, on the main thread. */
public interface OnSdkListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);
}
