/*
 * Core adds SDK init, float buttons, user center, login follow-up and exit on top of HttpCore.
 * Init needs two things, in either order: the host lookup started by HostHelper and valid init
 * arguments. Whichever finishes second calls initSDKApi, with isDomainInit and initReady as the
 * shared flags. After login, onLogin shows the game float, plus the trial float when trial is on,
 * attached to the decor view of the activity stored at init. goToUserCenter and exit build web
 * URLs from the user, game and SDK info in SDKModel and open them in web activities.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.HostHelper;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public class Core extends HttpCore {
    private boolean isDomainInit;
    private boolean initReady = false;
    /**
     * Runs when the host lookup finishes. If the init arguments were already accepted, it posts
     * initSDKApi to the IO thread. Otherwise init calls it later.
     */
    private final HostHelper.HostCallBack hostCallBack = new HostHelper.HostCallBack() {
        @Override
        public void onResult() {
            isDomainInit = true;
            if (initReady) {
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        initSDKApi();
                    }
                });
            }
        }
    };

    /**
     * SDK初始化
     *
     * @param activity Activity
     * @param appID    游戏appID
     * @param gameID   游戏id
     * @param appKey   appKey
     */
    public void init(final Activity activity, final String appID, final String gameID, final String appKey) {
        // The host lookup starts before any argument check, so it runs even when init is rejected.
        new HostHelper().startTurn(hostCallBack);
        // Each rejection below calls onInit(false) on the UI thread, only if a callback is
        // registered, and leaves initReady false.
        if (activity == null) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        sdkActivity = activity;
        SdkUtils.readApkComment(sdkActivity);//读取渠道号
        if (TextUtils.isEmpty(appID)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }

        if (TextUtils.isEmpty(gameID)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }

        // These values are stored only after all four checks pass.
        SDKModel.getInstance().appID = appID;
        SDKModel.getInstance().gameID = gameID;
        SDKModel.getInstance().appKey = appKey;

        // initReady is set before isDomainInit is read. If the lookup is already done, initSDKApi
        // runs here on the caller's thread; otherwise hostCallBack runs it.
        initReady = true;
        if (isDomainInit) {
            L.d(Constant.REQUEST_URL);
            L.d(Constant.REQUEST_DOMAIN);
            initSDKApi();
        }

    }

    private Yq277FloatView mGameFloatView = null;//游戏内

    public void showGameFloat() {
        // The view is created only when none exists here and Yq277FloatView.isAddGameFloat is
        // false. Later calls only make it visible again.
        if (mGameFloatView == null && !Yq277FloatView.isAddGameFloat) {
            mGameFloatView = new Yq277FloatView(sdkActivity, null, true);
            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                // The float is added full-size only when the decor view is a FrameLayout. In any
                // other case the view is built but not attached.
                if (dv != null && dv instanceof FrameLayout) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) dv).addView(mGameFloatView, flp);
                    mGameFloatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SY277SDK.getInstance().goToUserCenter(sdkActivity);
                        }
                    });
                }
            }
        }
        if (mGameFloatView != null)
            mGameFloatView.setVisibility(View.VISIBLE);
    }

    private Yq277FloatView mTrialFloatView = null;

    private void showTrialFloat() {
        // Follows the same pattern as the game float, but this method never changes visibility and
        // a click opens the trial page.
        if (mTrialFloatView == null && !Yq277FloatView.isAddTrialFloat) {
            mTrialFloatView = new Yq277FloatView(sdkActivity, null, false);
            if (sdkActivity != null) {
                View dv = sdkActivity.getWindow().getDecorView();
                if (dv != null && dv instanceof FrameLayout) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) dv).addView(mTrialFloatView, flp);
                    mTrialFloatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SY277SDK.getInstance().goToTrialPage(sdkActivity);
                        }
                    });
                }
            }
        }
    }

    public void hideGameFloat() {
        if (mGameFloatView != null)
            mGameFloatView.setVisibility(View.GONE);
    }

    /**
     * 前往用户中心
     */
    public void goToUserCenter(Context context) {
        // Needs init and a logged-in user. If either is missing, it only logs an error.
        if (!checkInit()) {
            L.e("SDK还未初始化");
        } else {
            SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
            if (userInfoBean == null) {
                L.e("您还未登录！");
            } else {
                String token = userInfoBean.getToken();
                String username = userInfoBean.getUsername();
                String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
                String sign = gameid + token + username + "YOUR_SIGN_KEY";
                // time is in whole seconds. For example, 1234567 ms gives "1234".
                String time = "" + System.currentTimeMillis() / 1000;
                L.e("USERCENTER : " + sign);

                // A TreeMap keeps the keys in sorted order (gameid, time, token, username), so
                // encryptData receives them in a fixed order.
                TreeMap<String, String> mapSign = new TreeMap<>();
                mapSign.put("token", token);
                mapSign.put("time", time);
                mapSign.put("username", username);
                mapSign.put("gameid", gameid);

                L.e("sign : " + sign);
                try {
                    JSONObject jsonObject = new JSONObject(mapSign);
                    String json = jsonObject.toString();
                    L.e("json-->" + json);
                    // The encrypted data and the RSA-encrypted AES key are each Base64-encoded.
                    // They are then appended as the data and access_token parameters to
                    // REQUEST_URL plus the buoy path.
                    String data = OkHttpHelper.getInstance().encryptData(mapSign, "YOUR_SIGN_KEY");
                    byte[] senddata = Base64.encodeBase64(data.getBytes());
                    String encodeData = new String(senddata);
                    String access_token = RSAUtil.encryptByPublic(this.getAESKey(), RSAEncrypt.pub);
                    String encodetoken = new String(Base64.encodeBase64(access_token.getBytes()));
                    String usercenter_url = Constant.REQUEST_URL + SDKModel.getInstance().getSDKInfo().getBuoy_url() + "?data=" + encodeData + "&access_token=" + encodetoken;
                    L.e("usercenter_url:" + usercenter_url);
                    H5WebActivity.goToWebActivity(context, usercenter_url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("floatButton error :" + e.getMessage());
                }

            }
        }
    }

    @Override
    public void onLogin() {
        // The trial float appears only when isTrial is 1 and the trial URL is non-empty. User
        // certification is requested after the floats.
        isPause = false;
        showGameFloat();
        if (SDKModel.getInstance().getSDKInfo().getIsTrial() == 1 && !TextUtils.isEmpty(SDKModel.getInstance().getSDKInfo().getTrialUrl())) {
            showTrialFloat();
        }
        getUserCertification();
    }

    /**
     * 获取悬浮按钮是否显示
     *
     * @return 1-显示 2-未显示
     */
    public int isFloatShow() {
        // Returns 1 only when the game float exists and is visible. A float that was never
        // created, or one that is hidden, gives 2.
        if (mGameFloatView != null && mGameFloatView.getVisibility() == View.VISIBLE) {
            return 1;
        }
        return 2;
    }

    /**
     * 主动调用退出
     */
    public void exit(Activity activity, int orientation) {
        //断网判断
        if (!NetworkUtils.isAvailable(activity)) {
            // With no network, the activity is finished and the process is killed at once.
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The exit URL needs init, because close_url comes from the SDK info.
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        String tgid = SDKModel.getInstance().channel;
        String gameid = SDKModel.getInstance().gameID;
        String exit_url = SDKModel.getInstance().getSDKInfo().getClose_url();
        // For example, close_url "E", gameid "9" and channel "c" give "E?gameid=9&tgid=c". The
        // page opens with the given orientation.
        String url = exit_url + "?gameid=" + gameid + "&tgid=" + tgid;
        L.e("exit_url:" + url);
        ExitWebActivity.goToWebActivity(activity, url, orientation);
    }
}
