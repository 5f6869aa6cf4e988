// Stand-in for the channel's SDK server and the union's server (game and sign-in servers, not
// rebuilt), on loopback on a free port, for tests and the example. It answers GET ok.txt as the probe
// expects; decodes the SDK's requests (RSA private key -> AES key -> "k=v&...&sign=..", sign checked)
// and answers init, login (accounts given to it; the tokens it issued) and the real-name check in
// the {"state","msg","data"} form; serves the SDK's pages (pay: always unpaid), a file under files/,
// and the union's token check and pay data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChannelServer implements AutoCloseable {
    public static final String OK_TXT = "{\"state\":\"ok\",\"msg\":\"ok\",\"data\":\"\"}";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANp3HmQjOORYbkBjK4SpqWfK4sfXygY6WL5t8qChFpc0ZvBdMvxl+3dWdeGZRboMnOwVVSigb5Klotj83n6jLJ2gpfOR8fwE6SWYU7PU1FpHXU7UTbvvyZkrr9JgWbd5ujSLTt0Ps+Xm09rcVcCz7RLUH3rbD/R0Da943GYj5TJfAgMBAAECgYAfE4PAtdvxa3zfbtvxZpsA9zTUPadwxFr8V7KEU/XdM2iTN4a5rZ4cRzHEkiN/iCzITm6LNWs5npMwL6RMulRtokk32X0JOfhhLvAHTZPxUOXCIcWtjIzCJ8UqUDeoYyD9TosIpX7dbyzf83lXIf/Ifr1EdwwF2R4nFhmgWkDMAQJBAP35I/j6qaLcJD9uO7v5We+PWCnC0sW11P920xeSubX0Qgd8UmaloByQ0g0qgOqDx9SRbZHNThKYZLcUsUgSJAECQQDcNW/ISJlMp/zgT82Xnq/4fL+bbk1K6VWTNEkS341AXVotXhqpgi9hmgML9Vdkt1XwzSoD0C8WsnRdxuzXEdZfAkBkSrZB4/qJLZXC1q0QFe/GAj02gJDrMlriZvIFJRPhHovUmOuRTWZk4WuRd29hLJkFAEjcgs6J2VQsWCeJ5mABAkEAmjNBJ3rO/oLT7S90xCt3BgY1Fl5S+ZYTOpVuZizs+JlmQEaZXQGwtCPo5kLTA8/t+kVwmmL51mb4XYKi7qeq+QJAdX9v1jaS6+EZlg2abcrqtTgS3q2u2QmEneQDUBcs4Qmzi8Xwc3/xyimXFGZShJ3r4Jtgu6LoeORrfbzzhwhy1g==";
    public static final byte[] FILE = "stand-in file".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final String appid;
    private final String gameid;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Set<String> certified = new HashSet<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> unionUsers = new ConcurrentHashMap<>();
    private final Map<String, Long> unionTokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** What init answers as cloud_type and is_trial. */
    public volatile int cloudType;
    public volatile int isTrial;
    /** The last pay page's decoded parameters. */
    public volatile Map<String, String> lastPay;

    public ChannelServer(String appid, String gameid) throws Exception {
        this.appid = appid;
        this.gameid = gameid;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void addAccount(String username, String password, boolean isCertified) {
        accounts.put(username, password);
        if (isCertified) certified.add(username);
    }

    /** A token this server issues to the user, as its login does. */
    public String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true) : parse(ex.getRequestURI().getRawQuery(), false);
            switch (path) {
                case "ok.txt":
                    send(ex, 200, "text/plain", OK_TXT);
                    return;
                case "files/icon.png":
                    ex.sendResponseHeaders(200, FILE.length);
                    ex.getResponseBody().write(FILE);
                    ex.close();
                    return;
                case "init":
                case "login":
                case "certification":
                    send(ex, 200, "application/json", api(path, decode(form, false), base).toString());
                    return;
                case "pay":
                    lastPay = decode(form, true);
                    page(ex, "<script>sy277.payResult(false,\"未支付\")</script>");
                    return;
                case "usercenter":
                    page(ex, decode(form, false).get("username") + " <button onclick=\"sy277.logout()\">退出登录</button>");
                    return;
                case "exit":
                    page(ex, "<button onclick=\"sy277.exit(true)\">退出</button><button onclick=\"sy277.exit(false)\">继续游戏</button>");
                    return;
                case "trial":
                case "realname":
                    page(ex, path);
                    return;
                case "union/token_verify":
                    send(ex, 200, "application/json", tokenVerify(form).toString());
                    return;
                case "union/pay_data":
                    send(ex, 200, "application/json", payData(form).toString());
                    return;
                default:
                    send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject api(String path, Map<String, String> p, String base) throws Exception {
        JSONObject data = new JSONObject();
        if ("init".equals(path)) {
            if (!appid.equals(p.get("appid")) || !gameid.equals(p.get("gameid"))) return result("error", "appid或gameid错误", null);
            return result("ok", "初始化成功", data.put("gameid", gameid).put("buoy_url", "usercenter").put("close_url", base + "exit")
                    .put("is_trial", isTrial).put("trial_url", base + "trial").put("cloud_type", cloudType));
        }
        String username = p.containsKey("password") ? p.get("username") : p.get("uid");
        boolean good = p.containsKey("password") ? p.get("password").equals(accounts.get(username)) : username != null && username.equals(tokens.get(p.get("token")));
        if ("certification".equals(path)) {
            username = p.get("username");
            if (!username.equals(tokens.get(p.get("token")))) return result("error", "token无效", null);
            return result("ok", "ok", data.put("certified", certified.contains(username) ? 1 : 0).put("url", base + "realname"));
        }
        if (!good) return result("error", "账号或密码错误", null);
        String token = p.containsKey("password") ? issueToken(username) : p.get("token");
        return result("ok", "登录成功", data.put("uid", username).put("username", username).put("token", token));
    }

    private JSONObject tokenVerify(Map<String, String> p) throws Exception {
        String username = p.get("username");
        if (username == null || !username.equals(tokens.get(p.get("token")))) return result("error", "token无效", null);
        long userId = unionUsers.computeIfAbsent(username, u -> ids.incrementAndGet());
        String token = UUID.randomUUID().toString();
        unionTokens.put(token, userId);
        return result("ok", "ok", new JSONObject().put("user_id", userId).put("token", token));
    }

    private JSONObject payData(Map<String, String> p) throws Exception {
        Long userId = unionTokens.get(String.valueOf(p.get("token")));
        if (userId == null || !String.valueOf(userId).equals(p.get("user_id"))) return result("error", "用户未登录", null);
        String outTradeNo = "U" + ids.incrementAndGet();
        JSONObject payData = new JSONObject().put("amount", String.valueOf(Integer.parseInt(p.get("price")) / 100.0))
                .put("product_name", p.get("price_unit_desc")).put("out_trade_no", outTradeNo).put("extendsinfo", p.get("order_id"));
        return result("ok", "ok", new JSONObject().put("pay_data", payData.toString()).put("order_id", outTradeNo)
                .put("ext", p.get("ext1")).put("flag_msg", ""));
    }

    private static JSONObject result(String state, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("state", state).put("msg", msg).put("data", data == null ? "" : data);
    }

    /** data and access_token as the SDK sends them, back to the signed parameters (URL-encoded for pay). */
    static Map<String, String> decode(Map<String, String> form, boolean urlEncoded) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(b64(PRIVATE_KEY))));
        byte[] aesKey = rsa.doFinal(b64(new String(b64(form.get("access_token")), StandardCharsets.UTF_8)));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        String plain = new String(aes.doFinal(b64(new String(b64(form.get("data")), StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        int i = plain.lastIndexOf("&sign=");
        String signed = plain.substring(0, i);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((signed + SIGN_KEY).getBytes(StandardCharsets.UTF_8))));
        if (!md5.equals(plain.substring(i + 6))) throw new SecurityException("bad sign");
        return parse(signed, urlEncoded);
    }

    private static byte[] b64(String text) {
        return Base64.getDecoder().decode(text);
    }

    private static Map<String, String> parse(String query, boolean urlEncoded) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length < 2 ? "" : kv[1];
            map.put(kv[0], urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return map;
    }

    private static void page(HttpExchange ex, String body) {
        send(ex, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
