/*
 * Serializable record of a username and the time it was added; the time defaults to creation time
 * in milliseconds and can be changed with setAddTime.
 */
package com.sy277.sdk.db;

import java.io.Serializable;

public class UserBean implements Serializable {
    private final String username;
    private long addTime = System.currentTimeMillis();

    public UserBean(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
