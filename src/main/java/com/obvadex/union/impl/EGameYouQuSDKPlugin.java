/*
 * Adapts the SY277 SDK to the AbsSdkPlugin interface. Lifecycle calls are passed on to SY277SDK.
 * initSDK reads appid, appkey and gameid from the plugin's JSON params, registers one callback and
 * starts SDK init. A successful SDK login hands the username and token to tokenCheck, which
 * verifies them on a background thread and reports the result to the union layer. Role events
 * cache server and role fields, and pay later copies these into PayParams along with the cached
 * username and token. isInited and isOnCreated together decide whether a finished init should
 * start login by itself.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameYouQuSDKPlugin extends AbsSdkPlugin {

    /**
     * Filled from the SDK params JSON in initSDK and passed unchanged to SY277SDK.init.
     */
    private String appid;
    private String appkey;
    private String gameid;
    /**
     * Set only by a successful onInit. login checks it to choose between logging in now and
     * running init first.
     */
    private boolean isInited;
    /**
     * True when init was started from onCreate. login sets it false so that the next successful
     * onInit runs the deferred login.
     */
    private boolean isOnCreated;
    /**
     * Username and token from the last successful SDK login, reused by pay.
     */
    private String mToken;
    private String mUserName;
    /**
     * Defaults until onSubmitGameInfo runs. After that, an empty incoming value keeps the previous
     * one.
     */
    private String serverId = "1";
    private String roleLevel = "1";
    private String roleId = "1";
    private String roleName = "角色1";
    private String serverName = "1";

    public EGameYouQuSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Marks this init as coming from onCreate, so a successful onInit will not log in by
        // itself.
        this.isOnCreated = true;
        SY277SDK.getInstance().onActivityCreated(activity);
        initSDK(activity);
    }

    @Override
    public void login(final Activity activity) {
        // If init already succeeded, this logs in at once. Otherwise it clears isOnCreated and
        // runs init again, and onInit logs in once init succeeds.
        if (this.isInited) {
            SY277SDK.getInstance().login(activity);
        } else {
            this.isOnCreated = false;
            initSDK(activity);
        }
    }

    /**
     * A missing key makes getString throw JSONException. That exception, like any other here, is
     * only printed, so no onInit reaches the game in that case.
     */
    public void initSDK(final Activity activity) {
        try {
            String sdkParams = getSDKParams();
            JSONObject sdkParams_jo = new JSONObject(sdkParams);
            this.appid = sdkParams_jo.getString("appid");
            this.appkey = sdkParams_jo.getString("appkey");
            this.gameid = sdkParams_jo.getString("gameid");
            // The callback is registered before init so that every SDK event, including the init
            // result, reaches this plugin.
            SY277SDK.getInstance().registerCallback(new SY277Callback() {
                public void onInit(boolean isSuccess, String msg) {
                    if (!isSuccess) {
                        Log.i("egsdk", msg);
                        return;
                    }
                    EGameYouQuSDKPlugin.this.isInited = true;
                    // Only an init started from login reaches this branch. Setting the flag first
                    // means a second successful onInit does not log in again.
                    if (!EGameYouQuSDKPlugin.this.isOnCreated) {
                        EGameYouQuSDKPlugin.this.isOnCreated = true;
                        SY277SDK.getInstance().login(activity);
                    }
                }

                public void onLogin(boolean isSuccess, String username, String token, String msg) {
                    if (isSuccess) {
                        EGameYouQuSDKPlugin.this.mUserName = username;
                        EGameYouQuSDKPlugin.this.mToken = token;
                        Log.e("egsdk", username);
                        // Verification uses the activity that is current when the callback fires,
                        // not the one captured by initSDK.
                        EGameYouQuSDKPlugin.this.tokenCheck(AbsSdkPlugin.getCurrentActivity(), username, token);
                        return;
                    }
                    Log.e("egsdk", msg);
                    AbsSdkPlugin.notifyLoginFailed(msg);
                }

                public void onPay(boolean isSuccess, String msg) {
                    Log.e("egsdk", msg);
                    if (isSuccess) {
                        AbsSdkPlugin.notifyPaySuccess();
                    } else {
                        AbsSdkPlugin.notifyPayFailed(msg);
                    }
                }

                // On success this finishes every activity and kills the process. On failure it
                // only logs msg.
                public void onExit(boolean isSuccess, String msg) {
                    if (isSuccess) {
                        AbsSdkPlugin.finishAllActivitys();
                        AbsSdkPlugin.killProcess();
                        return;
                    }
                    Log.e("egsdk", msg);
                }

                public void onUserLogout() {
                    Log.e("egsdk", "user logout");
                    // An SDK logout restarts the app through the plugin's context rather than
                    // showing a login in place.
                    AbsSdkPlugin.restartApp(EGameYouQuSDKPlugin.this.mContext);
                }
            });
            SY277SDK.getInstance().setDebug(false);
            SY277SDK.getInstance().init(activity, this.appid, this.gameid, this.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs verification off the calling thread. A verified response, a rejected one, a null
     * response and an exception each end in a login success or failure notice.
     */
    private void tokenCheck(final Activity activity, final String userName, final String token) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // ouid is derived from the SDK username. The raw username and token travel as
                    // extra params for the server check.
                    String ouid = AbsSdkPlugin.createUniqueKey(userName);
                    Hashtable<String, Object> extParams = new Hashtable<>();
                    extParams.put("username", userName);
                    extParams.put("token", token);
                    TokenVerifyResponse tokenVerifyResponse = EGameYouQuSDKPlugin.this.tokenVerify(activity, ouid, extParams);
                    if (tokenVerifyResponse != null) {
                        if (tokenVerifyResponse.isSuccess()) {
                            // The current user is set before listeners are notified, so they can
                            // read it.
                            UserInfo finalUser = AbsSdkPlugin.createUsdkUserInfo(tokenVerifyResponse);
                            EGameYouQuSDKPlugin.this.setCurrentUser(finalUser);
                            AbsSdkPlugin.notifyLoginSuccess(finalUser);
                            return;
                        }
                        AbsSdkPlugin.notifyLoginFailed(tokenVerifyResponse.getRespMsg());
                        return;
                    }
                    AbsSdkPlugin.notifyLoginFailed("登录失败.");
                } catch (Exception e) {
                    e.printStackTrace();
                    AbsSdkPlugin.notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * Both role events feed onSubmitGameInfo, so pay always uses the latest role data.
     */
    public void onEnterGame(RoleInfo roleInfo) {
        super.onEnterGame(roleInfo);
        onSubmitGameInfo(roleInfo);
    }

    public void onRoleInfoChange(RoleInfo roleInfo) {
        super.onRoleInfoChange(roleInfo);
        onSubmitGameInfo(roleInfo);
    }

    public void onSubmitGameInfo(RoleInfo roleInfo) {
        try {
            // serverId is taken as given, even when empty. Only an exception keeps the old value.
            this.serverId = roleInfo.getServerId();
        } catch (Exception e) {
        }
        String level = roleInfo.getRoleLevel();
        if (TextUtils.isEmpty(level)) {
            level = this.roleLevel;
        }
        this.roleLevel = level;
        String id = roleInfo.getRoleId();
        if (TextUtils.isEmpty(id)) {
            id = this.roleId;
        }
        this.roleId = id;
        String name = roleInfo.getRoleName();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the cached name, or to roleId when the cached name is
            // empty. For example, with an empty cached name and roleId "42", name becomes "42".
            name = TextUtils.isEmpty(this.roleName) ? this.roleId : this.roleName;
        }
        this.roleName = name;
        String server = roleInfo.getServerName();
        if (TextUtils.isEmpty(server)) {
            // An empty server name falls back to the cached one, or to serverId as text. For
            // example, with both names empty and serverId "3", serverName becomes "3".
            server = TextUtils.isEmpty(this.serverName) ? "" + this.serverId : this.serverName;
        }
        this.serverName = server;
    }

    public void onApplicationCreate(Application application) {
        SY277SDK.getInstance().onApplicationCreated(application);
    }

    /**
     * The order comes only from serverPayData. When that is empty, nothing is sent and no pay
     * result is reported.
     */
    public void pay(Activity activity, PayInfo payInfo) {
        String serverPayData = payInfo.getServerPayData();
        if (!TextUtils.isEmpty(serverPayData)) {
            try {
                JSONObject jsonObject = new JSONObject(serverPayData);
                // All four keys are required. A missing key or a non-numeric amount throws and
                // leads to notifyPayFailed. For example, amount "6.00" becomes 6.0f.
                String amount = jsonObject.getString("amount");
                String productName = jsonObject.getString("product_name");
                String outTradeNo = jsonObject.getString("out_trade_no");
                String extendsinfo = jsonObject.getString("extendsinfo");
                PayParams payParams = new PayParams();
                payParams.extendsinfo = extendsinfo;
                // User and role fields come from the last login and role submission, not from
                // payInfo.
                payParams.username = this.mUserName;
                payParams.token = this.mToken;
                payParams.serverid = this.serverId;
                payParams.amount = Float.valueOf(amount);
                Log.e("egsdk", "payParams.amount = " + payParams.amount);
                payParams.role_id = this.roleId;
                payParams.role_name = this.roleName;
                payParams.product_name = productName;
                payParams.servername = this.serverName;
                payParams.out_trade_no = outTradeNo;
                SY277SDK.getInstance().pay(activity, payParams);
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed("支付失败.");
            }
        }
    }

    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener) {
        // The result arrives through the registered onExit callback. The orientation comes from
        // getOrientation.
        SY277SDK.getInstance().exit(activity, getOrientation());
    }
}
