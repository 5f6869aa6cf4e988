/*
 * Process-wide singleton of mutable SDK state. It holds the ids and key set at init, the channel
 * read from the APK comment, the cloud type, and the SDK info, user and token objects. Login,
 * logout and init replace those objects through plain setters.
 */
package com.sy277.sdk.model;

import com.sy277.sdk.db.UserToken;

public class SDKModel {
    private static final SDKModel instance = new SDKModel();

    public String appID;
    public String gameID;
    public String appKey;
    /** 渠道号（tgid），取自 APK 注释 */
    public String channel = "0";
    /** 云游戏类型：0-无 1-火山云游戏 2-至片，取自初始化结果 */
    public int cloudType;
    /**
     * Null until setSDKInfo is called; goToTrialPage calls checkInit before it reads this.
     */
    private SDKInfoBean sdkInfo;
    private SDKUserInfoBean userInfo;
    /**
     * login() uses it only when it is non-null and not expired; logout sets it to null.
     */
    private UserToken ut;

    public static SDKModel getInstance() {
        return instance;
    }

    public SDKInfoBean getSDKInfo() {
        return sdkInfo;
    }

    public void setSDKInfo(SDKInfoBean sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public SDKUserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SDKUserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public UserToken getUt() {
        return ut;
    }

    public void setUt(UserToken ut) {
        this.ut = ut;
    }

    public String getSdkPlatformTag() {
        return "sy277";
    }
}
