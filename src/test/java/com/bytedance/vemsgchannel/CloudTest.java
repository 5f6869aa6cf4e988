/*
 * Robolectric tests for the cloud-game paths. The first test registers a fake runtime service and
 * lets init bind to it. It then calls back through the client stub carried in the bind intent: bad
 * auth text must be refused, and auth sent through a file descriptor must be accepted. After that,
 * login must succeed and pay must send a pay message to the runtime. The second test switches on
 * cloud type 2 through a system property and checks that the pay URL is intercepted. The third
 * covers the Binder proxy, remote exceptions and the default implementation, and the last checks
 * that malformed JSON parses to null.
 */
package com.bytedance.vemsgchannel;

import static com.sy277.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.bytedance.vemsgchannel.api.VeMessage;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.bytedance.vemsgchannel.utils.GsonUtil;
import com.sy277.sdk.TestSupport;
import com.sy277.sdk.TestSupport.Events;
import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /** The game's activity; keeps the bind intent, which carries the client's Stub to the runtime. */
    public static class GameActivity extends Activity {
        /**
         * Set by bindService so the test can take the client's binder out of the intent extras.
         */
        Intent bound;

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            bound = service;
            return super.bindService(service, conn, flags);
        }
    }

    /** Plays the runtime: keeps the texts the client sends. */
    static class Runtime extends IMsgChannelInterface.Stub {
        /**
         * texts is polled by await while messages are still being added, so it uses a
         * copy-on-write list.
         */
        final List<String> texts = new CopyOnWriteArrayList<>();
        /**
         * args records the raw arguments in call order, for the proxy test.
         */
        final List<Object> args = new ArrayList<>();

        @Override
        public void onMessage(String from, String to, String message) {
            args.addAll(Arrays.asList(from, to, message));
            VeMessage msg = GsonUtil.fromJson(message, VeMessage.class);
            // A message that doesn't parse to a VeMessage is recorded in args only.
            if (msg != null) texts.add(msg.text);
        }

        @Override
        public void onMemoryFileInputStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IStreamLockInterface lock) {
            args.addAll(Arrays.asList(streamId, capacity, descriptor, lock));
        }
    }

    /**
     * Builds the auth message the runtime would send: a VeMessage whose text is "yqauth:" plus the
     * NO_WRAP Base64 of text, e.g. "a" gives "yqauth:YQ==".
     */
    private static String auth(String text) {
        return GsonUtil.toJson(new VeMessage("m1", "yqauth:" + android.util.Base64.encodeToString(text.getBytes(), android.util.Base64.NO_WRAP)));
    }

    private static PayParams payParams() {
        PayParams params = new PayParams();
        // The chained assignment sets every string field to "x"; amount stays 0.0.
        params.username = params.token = params.serverid = params.servername = params.role_id = params.role_name = params.product_name = params.out_trade_no = params.extendsinfo = "x";
        return params;
    }

    @Test
    public void cloudType1AuthenticatesLogsInAndPaysThroughTheRuntime() throws Exception {
        // Cloud type 1 on the test server selects the message-channel runtime path tested here.
        TestSupport.server().cloudType = 1;
        Runtime runtime = new Runtime();
        // Sends a bind for the runtime action in the runtime package to the Runtime stub, so
        // bindService succeeds under Robolectric.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(VeMessageChannelClient.ACTION_MESSAGE_SERVICE).setPackage(VeMessageChannelClient.RUNTIME_PACKAGE),
                new ComponentName(VeMessageChannelClient.RUNTIME_PACKAGE, "Runtime"), runtime);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Events events = new Events();
        SY277SDK.getInstance().registerCallback(events);
        SY277SDK.getInstance().init(activity, "10001", "2001", "appkey");
        // init binds and sends an auth request; the test waits for it before replying.
        await(() -> runtime.texts.contains("{\"type\":\"auth\"}"));
        assertTrue(VeMessageChannelClient.getInstance().isCloudRuntime());
        // The client's own stub, taken from the EXTRA_CALLBACK bundle of the bind intent, is the
        // channel the runtime calls back on.
        IMsgChannelInterface client = IMsgChannelInterface.Stub.asInterface(activity.bound.getBundleExtra(VeMessageChannelClient.EXTRA_CALLBACK).getBinder("binder"));

        // Text with no key=value pair must be answered with auth_err.
        client.onMessage("runtime", "game", auth("no pair here"));
        assertEquals("{\"type\":\"auth_err\"}", runtime.texts.get(runtime.texts.size() - 1));
        File file = File.createTempFile("msg", ".json");
        // The token is issued by the test server for alice, so login can validate it.
        Files.write(file.toPath(), auth("uid=alice&token=" + TestSupport.server.issueToken("alice")).getBytes(StandardCharsets.UTF_8));
        // Sends the same kind of auth message as a read-only file descriptor, with its length as
        // the capacity and no lock; auth_ok is expected.
        client.onMemoryFileInputStream("s1", (int) file.length(), ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), null);
        assertEquals("{\"type\":\"auth_ok\"}", runtime.texts.get(runtime.texts.size() - 1));

        // login now finds the received cloud text and logs in as alice without showing the dialog.
        SY277SDK.getInstance().login(activity);
        events.awaitEvent("login:true:alice");
        SY277SDK.getInstance().pay(activity, payParams());
        // In the cloud, pay reaches the runtime as a pay message whose payUrl starts with
        // REQUEST_URL plus "pay?data=".
        assertTrue(runtime.texts.get(runtime.texts.size() - 1).startsWith("{\"type\":\"pay\",\"payUrl\":\"" + com.sy277.sdk.api.Constant.REQUEST_URL + "pay?data="));
    }

    @Test
    public void cloudType2PaysThroughPaymentInterception() throws Exception {
        // This property makes the cloud helper for type 2 report that the game is running in the
        // cloud, which the isCloudGame assertion relies on.
        System.setProperty("xcloudplay.onCloud", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKModel.getInstance().cloudType = 2;
        SDKModel.getInstance().gameID = "2001";
        CloudSdkHelper.init(activity);
        assertTrue(CloudSdkHelper.isCloudGame);
        SY277SDK.getInstance().pay(activity, payParams());
        // The pay URL is captured by the message helper instead of opening a web page.
        assertTrue(MessageSdkHelper.getLastPaymentUrl().contains("pay?data="));
    }

    @Test
    public void proxyCallsReachTheStubInOrderAndRemoteErrorsComeBack() throws Exception {
        // queryLocalInterface returning null makes asInterface wrap the binder in a proxy, so the
        // calls go through Parcel transactions.
        Runtime runtime = new Runtime() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }
        };
        IMsgChannelInterface proxy = IMsgChannelInterface.Stub.asInterface(runtime);
        proxy.onMessage("a", "b", "c");
        proxy.onMemoryFileInputStream("s", 3, null, null);
        // Both calls arrive in order, and the null descriptor and lock come through as null.
        assertEquals(Arrays.asList("a", "b", "c", "s", 3, null, null), runtime.args);

        // A binder whose reply carries an exception shows that the proxy rethrows it on the
        // caller's side with its message.
        IMsgChannelInterface failing = IMsgChannelInterface.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new IllegalStateException("remote"));
                return true;
            }
        });
        try {
            failing.onMessage("a", "b", "c");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("remote", e.getMessage());
        }

        Runtime fallback = new Runtime();
        // A plain Binder returns false for unknown transactions, so the proxy falls back to this
        // default implementation; the setting is static and stays for later tests.
        IMsgChannelInterface.Stub.setDefaultImpl(fallback);
        IMsgChannelInterface.Stub.asInterface(new Binder()).onMessage("x", "y", "z");
        assertEquals(Arrays.asList("x", "y", "z"), fallback.args);
    }

    @Test
    public void gsonUtilGivesNullForMalformedJson() {
        // Truncated JSON, whether from a string or a stream, gives null instead of an exception.
        assertNull(GsonUtil.fromJson("{\"text\":", VeMessage.class));
        assertNull(GsonUtil.fromJson(new ByteArrayInputStream("{\"text\"".getBytes()), VeMessage.class));
    }

}
