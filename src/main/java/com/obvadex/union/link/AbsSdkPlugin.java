/*
 * Base class for a channel plug-in, created by SdkContext.init through reflection. Subclasses
 * implement login, pay and exit. The base supplies config reads, token verification against the
 * union server, and static helpers. Those helpers post results to the game's OnSdkListener on the
 * main looper, and they finish recorded activities or end the process.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnSdkListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.config.ChannelConfig;
import com.obvadex.union.net.PayRequestBuilder;
import com.obvadex.union.pay.SdkContext;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/** A channel's plug-in: the union calls it, and it tells the game through the notify calls. */
public abstract class AbsSdkPlugin {
    protected Context mContext;

    /**
     * SdkContext.init looks up a public (Context) constructor, so every subclass must keep one.
     */
    public AbsSdkPlugin(Context context) {
        this.mContext = context;
    }

    public void onApplicationCreate(Application application) {
    }

    /**
     * An override that skips super leaves the activity unrecorded, so getCurrentActivity and
     * finishAllActivitys will not see it.
     */
    public void onCreate(Activity activity) {
        SdkContext.setActivity(activity);
    }

    public void onEnterGame(RoleInfo roleInfo) {
    }

    public void onRoleInfoChange(RoleInfo roleInfo) {
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener);

    /** The channel's parameters (appid, appkey, gameid) as JSON text. */
    public String getSDKParams() {
        return ChannelConfig.getInstance().get("sdk_params");
    }

    public int getOrientation() {
        // A missing orientation key throws NumberFormatException.
        return Integer.parseInt(ChannelConfig.getInstance().get("orientation"));
    }

    /** A plug-in's own pay data; none here, so that the union server is asked. */
    public PayResponse requestPayData(PayInfo payInfo) {
        return null;
    }

    /** Asks the union server whether the channel's user and token are good. */
    public TokenVerifyResponse tokenVerify(Activity activity, String ouid, Hashtable<String, Object> extParams) {
        // extParams must not be null. The TreeMap sorts the form fields by key, and ouid and
        // channel_id are put last so they override keys of the same name. An unreachable server
        // gives a response wrapping null, whose isSuccess is false.
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, Object> e : extParams.entrySet()) params.put(e.getKey(), String.valueOf(e.getValue()));
        params.put("ouid", ouid);
        params.put("channel_id", String.valueOf(ChannelConfig.getInstance().getChannelId()));
        return new TokenVerifyResponse(PayRequestBuilder.post("union/token_verify", params));
    }

    public void setCurrentUser(UserInfo userInfo) {
        SdkContext.setUser(userInfo);
    }

    public static Activity getCurrentActivity() {
        return SdkContext.getActivity();
    }

    /** The channel user's key among all channels. */
    public static String createUniqueKey(String channelUserId) {
        // For example, channel 12 and user "abc" give "12_abc".
        return ChannelConfig.getInstance().getChannelId() + "_" + channelUserId;
    }

    public static UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // data must be non-null, so call this only after isSuccess; a missing user_id reads as 0.
        return new UserInfo(response.data.optLong("user_id"), response.data.optString("token"));
    }

    private interface Notice {
        void to(OnSdkListener listener);
    }

    /**
     * Safe from any thread: the listener is looked up when the post runs on the main thread, so
     * the latest one given to SdkContext.init receives the notice, and with no listener it is
     * dropped.
     */
    private static void notifyGame(final Notice notice) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnSdkListener listener = SdkContext.getListener();
            if (listener != null) notice.to(listener);
        });
    }

    public static void notifyLoginSuccess(final UserInfo userInfo) {
        notifyGame(l -> l.onLoginSuccess(userInfo));
    }

    public static void notifyLoginFailed(final String msg) {
        notifyGame(l -> l.onLoginFailed(msg));
    }

    public static void notifyPaySuccess() {
        notifyGame(OnSdkListener::onPaySuccess);
    }

    public static void notifyPayFailed(final String msg) {
        notifyGame(l -> l.onPayFailed(msg));
    }

    public static void finishAllActivitys() {
        // takeActivities empties the list, so a second call finishes nothing until activities are
        // recorded again.
        for (Activity activity : SdkContext.takeActivities()) activity.finish();
    }

    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Starts the app's launcher activity anew and ends this process. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops the existing
            // task. With no launch intent, the app is still finished and killed, but not
            // restarted.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        finishAllActivitys();
        // Kills this process, so nothing after this call runs.
        killProcess();
    }

    /** A union server answer, {"state","msg","data"}. */
    static class Response {
        final JSONObject json;
        final JSONObject data;

        Response(JSONObject json) {
            this.json = json;
            // data is null both when the request failed and when the answer has no "data" object.
            this.data = json == null ? null : json.optJSONObject("data");
        }

        public boolean isSuccess() {
            // Both are required: {"state":"ok","msg":""} with no data object counts as failure.
            return data != null && "ok".equals(json.optString("state"));
        }

        public String getRespMsg() {
            return json == null ? "" : json.optString("msg");
        }
    }

    public static class PayResponse extends Response {
        public PayResponse(JSONObject json) {
            super(json);
        }

        public String getPayData() {
            // These getters dereference data, which is null on failure, so check isSuccess first.
            return data.optString("pay_data");
        }

        public String getOrderId() {
            return data.optString("order_id");
        }

        public String getExt() {
            return data.optString("ext");
        }

        public String getFlagMsg() {
            return data.optString("flag_msg");
        }
    }

    public static class TokenVerifyResponse extends Response {
        public TokenVerifyResponse(JSONObject json) {
            super(json);
        }
    }
}
