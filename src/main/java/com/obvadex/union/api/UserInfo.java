/*
 * Immutable union user, a numeric id and a token, built by createUsdkUserInfo from the server
 * data.
 */
package com.obvadex.union.api;

/** The union user the game gets. */
public class UserInfo {
    private final long userId;
    private final String token;

    public UserInfo(long userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
