/*
 * Base of the SDK core. It posts forms to the SDK server through OkHttpHelper and reads the
 * {"state","msg","data"} answers. Results are stored in SDKModel and reported to the registered
 * SY277Callback on the UI thread. sdkActivity must be set before initSDKApi or
 * getUserCertification. A successful login stores the user and token in SDKModel, the disk cache
 * and the saved user list, then runs the subclass's onLogin before the callback hears of it.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.db.UserToken;
import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.ThreadUtils;

import java.security.SecureRandom;
import java.util.TreeMap;

import org.json.JSONObject;

/** 与 SDK 服务器的接口：初始化、登录、实名认证 */
public abstract class HttpCore {
    /**
     * Key under which the last login's uid, token and time are stored as JSON in the data cache.
     */
    static final String CACHE_LOGINED_KEY = "data_cache_logined";
    /**
     * Used by initSDKApi for device info and by getUserCertification to open the page and read its
     * orientation.
     */
    public Activity sdkActivity;
    public boolean isPause;
    private SY277Callback callback;
    private String aesKey;

    interface ResultCallback {
        void onResult(boolean ok, String msg, JSONObject data);
    }

    public SY277Callback getCallback() {
        return callback;
    }

    /**
     * Only one callback is held; a new one replaces it, and with none set the results are dropped.
     */
    public void registerCallback(SY277Callback callback) {
        this.callback = callback;
    }

    /**
     * True once a successful init answer has been stored.
     */
    public boolean checkInit() {
        return SDKModel.getInstance().getSDKInfo() != null;
    }

    /**
     * Generated once per instance, then reused: 16 characters, each drawn by SecureRandom from the
     * 62 letters and digits. The lock makes concurrent first calls get the same key.
     */
    public synchronized String getAESKey() {
        if (aesKey == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            aesKey = sb.toString();
        }
        return aesKey;
    }

    /** 结果为 {"state","msg","data"}，state 为 ok 即成功 */
    void post(String api, TreeMap<String, String> map, final ResultCallback cb) {
        OkHttpHelper.getInstance().doPost(api, map, result -> {
            L.d(api + " -> " + result);
            JSONObject jo;
            try {
                jo = new JSONObject(result);
            } catch (Exception e) {
                // A body that is not JSON reports failure, with the raw text as msg and no data.
                cb.onResult(false, result, null);
                return;
            }
            JSONObject data = jo.optJSONObject("data");
            // ok needs both state "ok" and a data object: {"state":"ok","msg":"hi"} gives ok
            // false, msg "hi" and data null, so callers dereference data only when ok.
            cb.onResult("ok".equals(jo.optString("state")) && data != null, jo.optString("msg"), data);
        });
    }

    public void initSDKApi() {
        final SDKModel model = SDKModel.getInstance();
        DeviceHelper.init(sdkActivity);
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", model.appID);
        map.put("gameid", model.gameID);
        map.put("channel", model.channel);
        map.put("device", DeviceHelper.mANDROIDID);
        // The model is updated before the hop to the UI thread, so checkInit is already true when
        // onInit runs.
        post("init", map, (ok, msg, data) -> {
            if (ok) {
                model.cloudType = data.optInt("cloud_type");
                model.setSDKInfo(new SDKInfoBean(data));
            }
            ThreadUtils.runOnUiThread(() -> {
                // CloudSdkHelper starts only after a successful init, and before the callback
                // hears of it.
                if (ok) CloudSdkHelper.init(sdkActivity);
                if (callback != null) callback.onInit(ok, msg);
            });
        });
    }

    /** 登录请求：账号密码，或 uid 与 token */
    void loginApi(TreeMap<String, String> map) {
        // The caller's map is changed, and any appid or gameid it held is overwritten.
        map.put("appid", SDKModel.getInstance().appID);
        map.put("gameid", SDKModel.getInstance().gameID);
        post("login", map, (ok, msg, data) -> {
            if (!ok) {
                ThreadUtils.runOnUiThread(() -> {
                    if (callback != null) callback.onLogin(false, null, null, msg);
                });
                return;
            }
            String uid = data.optString("uid");
            String username = data.optString("username");
            String token = data.optString("token");
            SDKModel.getInstance().setUserInfo(new SDKUserInfoBean(uid, username, token));
            // Time is in milliseconds since the epoch.
            UserToken userToken = new UserToken(uid, token, System.currentTimeMillis());
            SDKModel.getInstance().setUt(userToken);
            try {
                // The saved text looks like {"uid":"5","token":"t","time":...}; a cache failure is
                // only logged, and the login still succeeds.
                String saved = new JSONObject().put("uid", uid).put("token", token).put("time", userToken.getTime()).toString();
                ACache.get(CacheManager.getInstance().getDataCacheFileDir()).put(CACHE_LOGINED_KEY, saved);
            } catch (Exception e) {
                L.e("save token: " + e.getMessage());
            }
            CacheManager.getInstance().cacheUsers(new UserBean(username));
            ThreadUtils.runOnUiThread(() -> {
                // The subclass hook runs first, so its work is done before the game hears of the
                // login.
                onLogin();
                if (callback != null) callback.onLogin(true, username, token, msg);
            });
        });
    }

    /** 实名认证：未认证时打开服务器给出的认证页 */
    public void getUserCertification() {
        SDKUserInfoBean user = SDKModel.getInstance().getUserInfo();
        // Without a logged-in user, no request is sent.
        if (user == null) return;
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", user.getUsername());
        map.put("token", user.getToken());
        post("certification", map, (ok, msg, data) -> {
            final String url = data == null ? "" : data.optString("url");
            // ok implies data is non-null. The page opens only when certified is 0, which is also
            // the value when the key is missing, and the url is not empty; {"certified":1} opens
            // nothing.
            if (ok && data.optInt("certified") == 0 && !TextUtils.isEmpty(url)) {
                ThreadUtils.runOnUiThread(() -> H5WebActivity.goToWebActivity(sdkActivity, url, sdkActivity.getRequestedOrientation()));
            }
        });
    }

    /**
     * Called on the UI thread after a successful login's data has been stored.
     */
    public abstract void onLogin();
}
