/*
 * Shared helpers for the SDK tests. server() starts ChannelServer once and points the SDK at it.
 * await() polls a condition while draining the main looper. fillLogin, nextPage and bridge build
 * on await to act as the user and the pages. Events records each SY277Callback call as a
 * colon-joined string that tests match by prefix. The fields are static, so every test class in
 * the JVM shares one server with its accounts, tokens and settings.
 */
package com.sy277.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.ui.SdkJsBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.ChannelServer;

/** The stand-in servers on loopback, and what the tests do as the user and the pages. */
public class TestSupport {
    /**
     * Null until server() first runs. Tests that read it directly rely on their setUp having
     * called server().
     */
    public static ChannelServer server;

    /** Starts the stand-in (appid 10001, gameid 2001, as channel.properties) and points the SDK at it. */
    public static ChannelServer server() throws Exception {
        if (server == null) {
            server = new ChannelServer("10001", "2001");
            server.addAccount("alice", "secret", true);
            server.addAccount("bob", "pass", false);
            // ChannelServer binds port 0, so the SDK's host list and the union.server property
            // both carry the port it was given.
            Constant.HTTP_URLS = new String[]{"sy277.test:" + server.port()};
            System.setProperty("union.server", "http://union.sy277.test:" + server.port() + "/");
        }
        return server;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds. Each round idles the main looper so posted
        // callbacks run on the test thread before the check. A timeout fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** Fills the login dialog and taps its button. */
    public static void fillLogin(String username, String password) throws InterruptedException {
        // Waits for the latest dialog to be showing. It expects the dialog to use
        // android.R.id.text1 and text2 for the fields and button1 for the button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText(username);
        ((EditText) dialog.findViewById(android.R.id.text2)).setText(password);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** The next page the activity opened, waited for. */
    public static Intent nextPage(Activity activity) throws InterruptedException {
        // A one-slot array carries the intent out of the lambda. getNextStartedActivity takes the
        // intent off its queue, so repeated calls return later pages in order. The application's
        // queue is checked before the activity's.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the page's activity and returns the bridge its WebView holds. */
    public static SdkJsBridge bridge(Intent page) throws Exception {
        // Starts the activity class the intent names, with that intent. The WebView is expected as
        // the first child of the content view.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(page.getComponent().getClassName()), page).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (SdkJsBridge) shadowOf(webView).getJavascriptInterface(SdkJsBridge.NAME);
    }

    /**
     * The caller must close the Response; the tests use try-with-resources.
     */
    public static Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    /** Records what the SDK tells the game, as "event:args". */
    public static class Events implements SY277Callback {
        public final List<String> list = new CopyOnWriteArrayList<>();

        public void onInit(boolean ok, String msg) {
            list.add("init:" + ok + ":" + msg);
        }

        /**
         * The token is left out, so prefixes match on ok, username and message only.
         */
        public void onLogin(boolean ok, String username, String token, String msg) {
            list.add("login:" + ok + ":" + username + ":" + msg);
        }

        public void onPay(boolean ok, String msg) {
            list.add("pay:" + ok + ":" + msg);
        }

        /**
         * msg is left out, so exit events read only "exit:true" or "exit:false".
         */
        public void onExit(boolean ok, String msg) {
            list.add("exit:" + ok);
        }

        public void onUserLogout() {
            list.add("logout");
        }

        /**
         * Matches any event recorded so far, and the list is never cleared, so an event from
         * earlier in the same test still satisfies a later wait.
         */
        public void awaitEvent(String prefix) throws InterruptedException {
            await(() -> list.stream().anyMatch(e -> e.startsWith(prefix)));
        }
    }
}
