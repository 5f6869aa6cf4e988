/*
 * Immutable uid, username and token of the logged-in user, stored through SDKModel.setUserInfo and
 * cleared by SY277SDK.logout.
 */
package com.sy277.sdk.model;

public class SDKUserInfoBean {
    private final String uid;
    private final String username;
    private final String token;

    public SDKUserInfoBean(String uid, String username, String token) {
        this.uid = uid;
        this.username = username;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
