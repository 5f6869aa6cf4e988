/*
 * Sends form POSTs to the union server, blocking the calling thread, and parses the answer body as
 * a JSON object. post is shared with AbsSdkPlugin.tokenVerify. request assembles the pay_data form
 * and wraps the answer, or null, in a PayResponse.
 */
package com.obvadex.union.net;

import com.obvadex.union.config.ChannelConfig;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Requests to the union server, which answer {"state","msg","data"}. */
public class PayRequestBuilder {
    /**
     * A single client reused for every request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Posts the form; null when the server can't be reached or answers no JSON. */
    public static JSONObject post(String api, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        // String.valueOf turns a null value into the text "null", so a PayInfo without ext1 sends
        // ext1=null.
        for (Map.Entry<String, String> e : params.entrySet()) body.add(e.getKey(), String.valueOf(e.getValue()));
        // The api path is appended with no separator, so the configured server URL must end with a
        // slash.
        Request request = new Request.Builder().url(ChannelConfig.getInstance().getServerUrl() + api).post(body.build()).build();
        // execute blocks, so Android rejects it on the main thread. A network error or a body that
        // is not a JSON object returns null; a non-2xx status whose body is JSON is still parsed.
        try (Response response = CLIENT.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            LogUtil.log(api + " failed: " + e);
            return null;
        }
    }

    /**
     * The TreeMap sends the fields in key order. The installed and enabled flags go as their int
     * text.
     */
    public AbsSdkPlugin.PayResponse request(String token, long userId, int price, String priceUnitDesc, String orderId,
            String serverId, String roleId, String roleName, String ext1, String ext2, int channelId,
            int alipayInstalled, int wechatInstalled, int extraPayEnabled) {
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("user_id", String.valueOf(userId));
        params.put("price", String.valueOf(price));
        params.put("price_unit_desc", priceUnitDesc);
        params.put("order_id", orderId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("channel_id", String.valueOf(channelId));
        params.put("alipay", String.valueOf(alipayInstalled));
        params.put("wechat", String.valueOf(wechatInstalled));
        params.put("extra_pay", String.valueOf(extraPayEnabled));
        return new AbsSdkPlugin.PayResponse(post("union/pay_data", params));
    }
}
