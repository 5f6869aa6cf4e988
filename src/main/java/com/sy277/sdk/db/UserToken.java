/*
 * Holds a saved login (uid, token and login time in milliseconds) that the SDK checks for
 * automatic login. fromJSON rebuilds an instance from stored JSON text and returns null when the
 * text is unusable, and isExpire decides whether the saved login is still within its one-day
 * window.
 */
package com.sy277.sdk.db;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserToken {

    private String uid;
    private String token;
    private long time;     //ms

    /**
     * Counts as expired once more than 86,400,000 ms (24 × 60 × 60 × 1000) have passed since time.
     * A login stored 23 hours ago is still valid, and one stored 25 hours ago has expired.
     */
    public boolean isExpire() {
        long spaceTime = System.currentTimeMillis() - time;
        return spaceTime > 24 * 60 * 60 * 1000;         //今天的token只用一天(24小时)
    }

    /**
     * 本地保存用户数据类，作用为SDK自动登录的判断。
     * @param uid       用户uid
     * @param token     用户token
     * @param time      用户登录时间
     */
    public UserToken(String uid, String token, long time) {
        this.uid = uid;
        this.token = token;
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 将字符串数据转为实例对象
     * @param text 转换文本
     * @return 转好的实例
     */
    public static UserToken fromJSON(String text){
        // Returns null for empty text or malformed JSON. It also returns null when uid or token is
        // missing or empty, or when time is missing or 0, because optString and optLong fall back
        // to "" and 0.
        UserToken instance = null;
        try {
            if(!TextUtils.isEmpty(text)){
                JSONObject object = new JSONObject(text);
                String uid = object.optString("uid","");            //用户uid
                String token = object.optString("token", "");       //用户token
                long time = object.optLong("time",0);              //用户登录时间

                if(!uid.isEmpty() && !token.isEmpty() && time != 0){
                    instance = new UserToken(uid,token, time);
                }
            }
        }catch (JSONException e){
            // The exception is only printed, so callers see the same null result as for any other
            // unusable input.
            e.printStackTrace();
        }
        return instance;
    }
}
