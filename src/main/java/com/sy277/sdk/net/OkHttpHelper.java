/*
 * A lazily created singleton that signs, encrypts and posts SDK API requests, and downloads files
 * with progress sent to a Handler. doPost adds the domain and getEncryptData adds a timestamp to
 * the sorted parameter map. The map is joined as key=value pairs, given an MD5Utils sign over that
 * string plus a key, passed through AESEncrypt and Base64-encoded. The value from getAESKey goes
 * through RSAUtil.encryptByPublic and Base64 and is sent as access_token. API calls and downloads
 * run on an IO thread with an OKDNS client, while HostHelper probes with the plain client.
 */
package com.sy277.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class OkHttpHelper {
    private static volatile OkHttpHelper instance;

    private OkHttpHelper() {
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    public void getBuoyInfo(String gameid, String token, String username) {

    }

    /**
     * Adds time in seconds to the caller's map. Because TreeMap sorts keys, {b=2, a=1} at time 100
     * signs "a=1&b=2&time=100" with the key appended directly. The plaintext becomes
     * "a=1&b=2&time=100&sign=" followed by the digest.
     */
    private String getEncryptData(TreeMap<String, String> maps, String key) throws Exception {
        if (maps != null) {
            long time = System.currentTimeMillis() / 1000;
            maps.put("time", String.valueOf(time));
        }

        String beforeSign = mapAndString(maps) + key;
        // 进行MD5加密
        String sign = MD5Utils.encode(beforeSign);
        L.e("after sign:" + sign);
        String beforeEncryptData = mapAndString(maps) + "&sign=" + sign;
        L.e("before encrypt:" + beforeEncryptData);
        // AES加密
        return AESEncrypt.getInstance().encrypt(beforeEncryptData);
    }

    //前加密
    public String encryptData(TreeMap<String, String> maps, String key) throws Exception {
        // The JSON string is only logged; it plays no part in the signed or encrypted data.
        JSONObject jsonObject = new JSONObject(maps);
        String jsonStr = jsonObject.toString();
        L.e("json-->" + jsonStr);

        String data = getEncryptData(maps, key);

        L.e("after encrypt:" + data);
        return data;
    }

    //支付加密
    public String encryptPayData(TreeMap<String, String> maps, String key) throws Exception {
        JSONObject jsonObject = new JSONObject(maps);
        String jsonStr = jsonObject.toString();
        L.e("json-->" + jsonStr);

        String data = getEncryptPayData(maps, key);

        L.e("after encrypt:" + data);
        return data;
    }

    private String getEncryptPayData(TreeMap<String, String> maps, String key) throws Exception {
        if (maps != null) {
            long time = System.currentTimeMillis() / 1000;
            maps.put("time", String.valueOf(time));
        }

        // Works like getEncryptData, except that values are URL-encoded as UTF-8 for both the sign
        // and the payload, so a value "a b" is signed as "a+b".
        String beforeSign = mapAndStringWithUrlEncode(maps) + key;
        // 进行MD5加密
        String sign = MD5Utils.encode(beforeSign);
        L.e("after sign:" + sign);
        String beforeEncryptData = mapAndStringWithUrlEncode(maps) + "&sign=" + sign;
        L.e("before encrypt:" + beforeEncryptData);
        // AES加密
        return AESEncrypt.getInstance().encrypt(beforeEncryptData);
    }

    private String mapAndStringWithUrlEncode(Map<String, String> map) {
        String paramsKey = "";
        for (String key : map.keySet()) {
            String value = "";
            try {
                // If encoding throws, the value stays empty and the request goes ahead.
                value = URLEncoder.encode(map.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            paramsKey += key + "=" + value + "&";
        }
        // Drops the trailing ampersand, which needs at least one entry; both callers supply one
        // through the time key.
        return paramsKey.substring(0, paramsKey.length() - 1);
    }

    /**
     * 用公钥加密数据
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        // Expects the key bytes in X.509 SubjectPublicKeyInfo form; with PKCS#1 padding, data can
        // be at most the key size in bytes minus 11.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        // 指定加密算法为RSA
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 取公钥匙对象
        PublicKey key = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public void doPost(final String api, final TreeMap<String, String> map, final StringCallback cb) {
        // Changes the caller's map on the calling thread; REQUEST_DOMAIN is read now, so it
        // reflects a host probe only if one has already finished.
        map.put("domain", Constant.REQUEST_DOMAIN);

        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = "YOUR_SIGN_KEY";
                    String access_token = SY277SDK.getInstance().getAESKey();

                    String data = encryptData(map, key);
                    // The AESEncrypt output is Base64-encoded once more before it becomes the data
                    // form field.
                    data = new String(Base64.encodeBase64(data.getBytes()));
                    //生成TOKEN
                    access_token = RSAUtil.encryptByPublic(access_token, RSAEncrypt.pub);
                    access_token = new String(Base64.encodeBase64(access_token.getBytes()));

                    OkHttpClient client = getOkHttpClient();

                    FormBody body = new FormBody.Builder()
                            .add("data", data)
                            .add("access_token", access_token)
                            .build();

                    Request request = new Request.Builder()
                            .url(Constant.REQUEST_URL + api)
                            .post(body)
                            .build();
                    // Runs synchronously on the IO thread, and the body string goes to the
                    // callback whatever the HTTP status.
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    cb.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including an encryption error, is reported through the same
                    // onResult as a prefixed message rather than through a separate error path.
                    cb.onResult("网络错误：" + e.getMessage());
                }

            }
        });

    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each call builds a new client with its own OKDNS, so neither the resolver setup nor the
        // connection pool is shared between requests.
        builder.dns(new OKDNS());
        return builder.build();
    }

    public OkHttpClient getOkHttpClientWithoutDns() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    private String mapAndString(TreeMap<String, String> map) {
        String paramsKey = "";
        for (String key : map.keySet()) {
            String value = map.get(key);

            paramsKey += key + "=" + value + "&";
        }
        return paramsKey.substring(0, paramsKey.length() - 1);
    }

    /**
     * Joins the values in key order with no separators, so {a=1, b=2} gives "12".
     */
    private String getAllValueMap(TreeMap<String, String> map) {
        String paramsKey = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            paramsKey += value;
        }
        return paramsKey;
    }

    /**
     * 下载文件
     *
     * @param url      下载地址
     * @param mHandler 消息处理器
     * @param fileName 文件名称
     */
    public void download(final String url, final Handler mHandler, final String fileName) {
        // The IO-thread task only enqueues the call; OkHttp runs the callbacks on its own
        // dispatcher threads, so writeFile also runs there.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = getOkHttpClient();
                Request request = new Request.Builder().url(url).get().build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e(e.getLocalizedMessage());
                        L.e("下载失败");
                        mHandler.sendMessage(mHandler.obtainMessage(3));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // isSuccessful covers statuses 200–299; any other status closes the
                        // response and sends message 3.
                        if (response.isSuccessful()) {
                            writeFile(response, mHandler, fileName);
                        } else {
                            response.close();
                            L.e("下载失败");
                            mHandler.sendMessage(mHandler.obtainMessage(3));
                        }
                    }
                });
            }
        });
    }

    private void writeFile(Response response, Handler handler, String fileName) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        is = response.body().byteStream();
        try {
            //储存下载文件的目录
            String savePath = SY277SDK.getInstance().sdkActivity.getExternalCacheDir().getAbsolutePath();
            File file = new File(savePath, fileName);
            fos = new FileOutputStream(file);

            //文件的总大小
            long total = response.body().contentLength();
            long sum = 0;//读出的总长度

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Percent of bytes read so far, so 512 of 2048 bytes gives 25; a message 1
                // carrying it in arg1 follows each buffer of up to 1024 bytes.
                int progress = (int) (sum * 1.0f / total * 100);

                //下载中
                Message message = handler.obtainMessage(1);
                message.arg1 = progress;
                handler.sendMessage(message);
            }
            //下载完成
            Message message = handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putString("icon", file.getAbsolutePath());
            message.setData(bundle);
            handler.sendMessage(message);
            L.d("下载成功");
        } catch (Exception e) {
            e.printStackTrace();
            // Write failures send the same message 3 as network failures, so the handler sees one
            // failure code for both.
            handler.sendMessage(handler.obtainMessage(3));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
