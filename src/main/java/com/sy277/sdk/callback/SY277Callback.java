/*
 * Results the core reports: init, login with username and token, pay, exit, logout.
 */
package com.sy277.sdk.callback;

public interface SY277Callback {
    void onInit(boolean isSuccess, String msg);

    void onLogin(boolean isSuccess, String username, String token, String msg);

    void onPay(boolean isSuccess, String msg);

    void onExit(boolean isSuccess, String msg);

    void onUserLogout();
}
