/*
 * Drives the SDK's screens (game and trial float buttons, exit page, user center and pay page)
 * after a real init and login against ChannelServer. setUp sets the server's isTrial to 1 before
 * init, so init's answer carries is_trial 1 and a trial_url. It logs in as alice only when
 * SDKModel holds no user, so a user left from an earlier test is reused. Pages are checked as
 * started intents through nextPage, and their script answers are played by calling the SdkJsBridge
 * that TestSupport.bridge takes from the opened activity's WebView.
 */
package com.sy277.sdk;

import static com.sy277.sdk.TestSupport.bridge;
import static com.sy277.sdk.TestSupport.fillLogin;
import static com.sy277.sdk.TestSupport.nextPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sy277.sdk.TestSupport.Events;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.SdkJsBridge;
import com.sy277.sdk.ui.Yq277FloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final SY277SDK sdk = SY277SDK.getInstance();
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is static and shared, so isTrial stays 1 for every later test in the same
        // JVM.
        TestSupport.server().isTrial = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.registerCallback(events);
        sdk.onActivityCreated(activity);
        sdk.init(activity, "10001", "2001", "appkey");
        events.awaitEvent("init:true");
        if (SDKModel.getInstance().getUserInfo() == null) {
            sdk.login(activity);
            fillLogin("alice", "secret");
            events.awaitEvent("login:true");
        }
    }

    /**
     * Reads a private field of Core by name. f.get(sdk) works only while the SY277SDK instance is
     * a Core, and a renamed field makes getDeclaredField throw NoSuchFieldException.
     */
    private Yq277FloatView floatView(String field) throws Exception {
        java.lang.reflect.Field f = com.sy277.sdk.core.Core.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Yq277FloatView) f.get(sdk);
    }

    @Test
    public void gameFloatShowsHidesAndOpensTheUserCenter() throws Exception {
        // Per these asserts, isFloatShow gives 1 while the game float is shown and 2 once it is
        // hidden.
        assertEquals(1, sdk.isFloatShow());
        assertTrue(Yq277FloatView.isAddGameFloat);
        sdk.hideGameFloat();
        assertEquals(2, sdk.isFloatShow());
        sdk.showGameFloat();
        Yq277FloatView view = floatView("mGameFloatView");
        assertTrue("touches outside the button reach the game", !view.isClickable());
        // Child 0 is taken as the float's button.
        view.getChildAt(0).performClick();
        Intent page = nextPage(sdk.sdkActivity);
        String url = page.getStringExtra("url");
        // ChannelServer's init answers buoy_url "usercenter", and the page is expected at
        // REQUEST_URL joined with it.
        assertTrue(url, url.startsWith(Constant.REQUEST_URL + "usercenter?data="));
        // ChannelServer answers 400 on any exception, so a 200 shows that data and access_token
        // decrypted and the MD5 sign matched. The body starts with the decoded username.
        try (Response response = TestSupport.get(url)) {
            assertEquals("the stand-in decodes data and access_token", 200, response.code());
            assertTrue(response.body().string().startsWith("<html><body>alice"));
        }
    }

    @Test
    public void trialFloatOpensTheTrialPage() throws Exception {
        // The trial float exists only because setUp made init answer is_trial 1.
        floatView("mTrialFloatView").getChildAt(0).performClick();
        assertTrue(nextPage(sdk.sdkActivity).getStringExtra("url").endsWith("/trial"));
    }

    @Test
    public void exitPageAnswersReachOnExit() throws Exception {
        sdk.exit(activity, 1);
        Intent page = nextPage(activity);
        assertTrue(page.getComponent().getClassName().endsWith("ExitWebActivity"));
        // The url is ChannelServer's close_url (base + "exit") with gameid 2001 and tgid 0
        // appended.
        assertTrue(page.getStringExtra("url").endsWith("/exit?gameid=2001&tgid=0"));
        // Each bridge(page) call builds a new activity from the intent. Events keeps every entry,
        // so exit:false is awaited before exit:true is sent.
        bridge(page).exit(false);
        events.awaitEvent("exit:false");
        bridge(page).exit(true);
        events.awaitEvent("exit:true");
    }

    @Test
    public void exitWithTheNetworkDownFinishesAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no network. exit is then expected to finish the
        // activity and kill the process without opening a page, and ShadowProcess records the kill
        // instead of ending the JVM.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.exit(activity, 0);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void logoutOnTheUserCenterForgetsTheUser() throws Exception {
        sdk.goToUserCenter(activity);
        // Plays the page's logout button. The SDK is expected to report logout, drop the user info
        // and hide the float (2).
        bridge(nextPage(activity)).logout();
        events.awaitEvent("logout");
        assertNull(SDKModel.getInstance().getUserInfo());
        assertEquals(2, sdk.isFloatShow());
    }

    @Test
    public void payPageAnswerReachesOnPay() throws Exception {
        PayParams params = new PayParams();
        params.username = "alice";
        params.token = SDKModel.getInstance().getUserInfo().getToken();
        params.amount = 6;
        params.serverid = "1";
        params.servername = "s1";
        params.role_id = "7";
        // The space in the role name checks URL encoding: ChannelServer decodes pay parameters
        // with URL decoding, and lastPay must hold "勇者 1" intact.
        params.role_name = "勇者 1";
        params.product_name = "60元宝";
        params.out_trade_no = "T1";
        params.extendsinfo = "G1";
        sdk.pay(activity, params);
        Intent page = nextPage(activity);
        try (Response response = TestSupport.get(page.getStringExtra("url"))) {
            // ChannelServer's pay page always reports payResult(false, ...), so the answers below
            // are played through the bridge instead.
            assertTrue(response.body().string().contains("sy277.payResult(false"));
        }
        assertEquals("勇者 1", TestSupport.server.lastPay.get("role_name"));
        SdkJsBridge bridge = bridge(page);
        bridge.payResult(false, "未支付");
        events.awaitEvent("pay:false:未支付");
        bridge.payResult(true, "支付成功");
        events.awaitEvent("pay:true");
    }
}
