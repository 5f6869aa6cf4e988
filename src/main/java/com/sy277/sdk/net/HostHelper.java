/*
 * Probes a list of candidate SDK hosts on a background thread and switches the shared request base
 * URL to the first one that answers correctly. startTurn fills an insertion-ordered set with every
 * HTTPS host and then every HTTP host, and calls request on each in that order until one returns
 * true. A successful probe rewrites Constant.REQUEST_URL and Constant.REQUEST_DOMAIN, which
 * OkHttpHelper.doPost reads later. The callback fires once the loop ends, whether or not any host
 * matched.
 */
package com.sy277.sdk.net;

import android.text.TextUtils;
import android.util.Pair;

import com.sy277.sdk.api.Constant;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.LinkedHashSet;

public class HostHelper {
    /**
     * A healthy host must serve exactly this body from /ok.txt; request compares with equals, so
     * extra whitespace or a different field order counts as a failure.
     */
    private final String RESULT = "{\"state\":\"ok\",\"msg\":\"ok\",\"data\":\"\"}";
    /**
     * Holds scheme and host name pairs; the LinkedHashSet keeps HTTPS entries ahead of HTTP ones
     * and drops a repeated pair.
     */
    private final LinkedHashSet<Pair<String, String>> mSet = new LinkedHashSet<>();

    public HostHelper() {

    }

    /**
     * Static, so only the first startTurn call on any instance starts a probe; nothing here sets
     * it back to false.
     */
    private static boolean isRequest = false;

    public void startTurn(final HostCallBack cb) {
        if (isRequest) return;
        isRequest = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //https
                for (String url : Constant.HTTPS_URLS) {
                    mSet.add(new Pair<String, String>("https", url));
                }
                //http
                for (String url : Constant.HTTP_URLS) {
                    mSet.add(new Pair<String, String>("http", url));
                }

                long start = System.currentTimeMillis();

                for (Pair<String, String> host : mSet) {
                    long requestStart = System.currentTimeMillis();
                    boolean isOk = request(host);
                    long cost = System.currentTimeMillis() - requestStart;
                    if (isOk) {
                        Constant.REQUEST_URL = host.first + "://sdk." + host.second + "/";
                        // The domain is the label before the first dot, so host abc.net gives abc.
                        Constant.REQUEST_DOMAIN = host.second.split("\\.")[0];
                        System.out.println(host + " - 耗时 : " + cost);
                        break;
                    }
                }

                long cost = System.currentTimeMillis() - start;
                System.out.println("总耗时 : " + cost);

                // Runs on the probe thread, not on the caller's thread.
                cb.onResult();

            }
        }).start();
    }

    private boolean request(Pair<String, String> host) {
        // Uses the client without OKDNS, so the probe goes through OkHttp's default system
        // resolution.
        String url = host.first + "://sdk." + host.second + "/ok.txt";
        OkHttpClient client = OkHttpHelper.getInstance().getOkHttpClientWithoutDns();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response == null) return false;
            if (response.code() != 200) {
                response.close();
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) return false;
            String result = body.string();
            // Any exception, a non-200 status, or a missing or empty body counts as an unreachable
            // host.
            if (TextUtils.isEmpty(result)) return false;
            return RESULT.equals(result);
        } catch (Exception e) {
            return false;
        }
    }

    public interface HostCallBack {
        void onResult();
    }
}
