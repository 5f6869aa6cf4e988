/*
 * Wraps the init response JSON and reads each field on demand. optString and optInt return an
 * empty string or 0 for a missing key instead of throwing.
 */
package com.sy277.sdk.model;

import org.json.JSONObject;

/** 初始化接口返回的 SDK 信息 */
public class SDKInfoBean {
    private final JSONObject data;

    public SDKInfoBean(JSONObject data) {
        this.data = data;
    }

    public String getGameid() {
        return data.optString("gameid");
    }

    public String getBuoy_url() {
        return data.optString("buoy_url");
    }

    public String getClose_url() {
        return data.optString("close_url");
    }

    public int getIsTrial() {
        return data.optInt("is_trial");
    }

    public String getTrialUrl() {
        return data.optString("trial_url");
    }
}
