/*
 * Singleton entry point the game calls. It keeps the Application, records the current activity and
 * runs the cache manager's app init, and sends login and pay to the right place. Login tries three
 * sources in order: the received cloud-game text, then a saved token that has not expired, then an
 * account dialog. Each of the three ends in the inherited loginApi. Pay encrypts a sorted
 * parameter map, adds an RSA-wrapped AES key, and gives the resulting URL to the cloud runtime or
 * to H5WebActivity. Logout clears the user, the token and the cached login entry, then hides the
 * game float.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.L;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class SY277SDK extends Core {
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static final SY277SDK instance = new SY277SDK();
    private Application application;

    private SY277SDK() {
    }

    public static SY277SDK getInstance() {
        return instance;
    }

    /**
     * getApplication stays null until this is called; PermissionUtils then falls back to
     * sdkActivity.
     */
    public void onApplicationCreated(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Each call replaces the stored activity and runs doAppInit again.
     */
    public void onActivityCreated(Activity activity) {
        sdkActivity = activity;
        CacheManager.getInstance().doAppInit();
    }

    public void setDebug(boolean debug) {
        L.setDebug(debug);
    }

    /** 云游戏认证文本（"yqauth:" 之后）为 "uid=..&token=.." 的 Base64 */
    public String decode(String text) {
        // Malformed Base64 makes decode throw IllegalArgumentException, and that becomes an empty
        // string; valid input such as the Base64 of "uid=1&token=t" gives back that text.
        try {
            return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** 登录：先用云游戏认证，再用未过期的 token，否则弹出账号密码登录框 */
    public void login(Activity activity) {
        // The TreeMap keeps the parameters in key order.
        TreeMap<String, String> map = new TreeMap<>();
        if (!TextUtils.isEmpty(CloudSdkHelper._receivedCloudMsg)) {
            // Each pair is split on its first '=' only, so "token=ab==" gives key "token" and
            // value "ab=="; a pair with no '=' is skipped.
            for (String pair : CloudSdkHelper._receivedCloudMsg.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) map.put(kv[0], kv[1]);
            }
            loginApi(map);
        } else if (SDKModel.getInstance().getUt() != null && !SDKModel.getInstance().getUt().isExpire()) {
            map.put("uid", SDKModel.getInstance().getUt().getUid());
            map.put("token", SDKModel.getInstance().getUt().getToken());
            loginApi(map);
        } else {
            showLoginDialog(activity);
        }
    }

    /**
     * The dialog is built in code with framework ids, so the views can be found by id. It can't be
     * cancelled, so it stays open until the button is pressed with both fields filled.
     */
    private void showLoginDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("登录");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setId(android.R.id.text1);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setId(android.R.id.text2);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        button.setText("登录");
        button.setOnClickListener(v -> {
            // The account is trimmed but the password is sent exactly as typed.
            String username = account.getText().toString().trim();
            String pwd = password.getText().toString();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes before the request, whatever loginApi's result turns out to be.
            dialog.dismiss();
            TreeMap<String, String> map = new TreeMap<>();
            map.put("username", username);
            map.put("password", pwd);
            loginApi(map);
        });
        layout.addView(account);
        layout.addView(password);
        layout.addView(button);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** 用户退出登录：清除用户与保存的 token */
    public void logout() {
        SDKModel.getInstance().setUserInfo(null);
        SDKModel.getInstance().setUt(null);
        // Removes the login entry persisted under CACHE_LOGINED_KEY, in addition to clearing the
        // two in-memory fields above.
        ACache.get(CacheManager.getInstance().getDataCacheFileDir()).remove(CACHE_LOGINED_KEY);
        hideGameFloat();
    }

    public void pay(Activity activity, PayParams params) {
        try {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("username", params.username);
            map.put("token", params.token);
            map.put("gameid", SDKModel.getInstance().gameID);
            map.put("serverid", params.serverid);
            map.put("servername", params.servername);
            map.put("role_id", params.role_id);
            map.put("role_name", params.role_name);
            map.put("product_name", params.product_name);
            // The float is turned into text with String.valueOf, so a price of 6 is sent as "6.0".
            map.put("amount", String.valueOf(params.amount));
            map.put("out_trade_no", params.out_trade_no);
            map.put("extendsinfo", params.extendsinfo);
            String data = OkHttpHelper.getInstance().encryptPayData(map, "YOUR_SIGN_KEY");
            // The encrypted payload is Base64-encoded again (NO_WRAP) before it goes into the
            // query string.
            String encodeData = new String(Base64.encodeBase64(data.getBytes()));
            // encryptByPublic already returns Base64, so the access token is Base64 applied twice.
            String access_token = RSAUtil.encryptByPublic(getAESKey(), RSAEncrypt.pub);
            String encodetoken = new String(Base64.encodeBase64(access_token.getBytes()));
            String payUrl = Constant.REQUEST_URL + "pay?data=" + encodeData + "&access_token=" + encodetoken;
            L.e("pay_url:" + payUrl);
            // In a cloud game the URL goes to the runtime instead of opening the local web page.
            if (CloudSdkHelper.isCloudGame) {
                CloudSdkHelper.pay(payUrl);
            } else {
                H5WebActivity.goToWebActivity(activity, payUrl, activity.getRequestedOrientation());
            }
        } catch (Exception e) {
            L.e("pay error :" + e.getMessage());
            if (getCallback() != null) getCallback().onPay(false, "支付失败");
        }
    }

    public void goToTrialPage(Activity activity) {
        // The trial URL comes from SDKInfo, so it is read only after checkInit passes.
        if (checkInit()) {
            H5WebActivity.goToWebActivity(activity, SDKModel.getInstance().getSDKInfo().getTrialUrl(), activity.getRequestedOrientation());
        }
    }
}
