/*
 * Robolectric tests that drive the SDK through the union plugin layer the game uses. They cover
 * login, a refused token, pay through the web page and bridge, pay refusals, and exit and logout
 * through web pages. Before each test, the test server starts and SdkContext is set up with a
 * listener that records events as strings in heard. Each test then waits for SY277SDK.checkInit.
 * Assertions wait on heard, on toasts or on the next page intent, using TestSupport helpers.
 */
package com.obvadex.union;

import static com.sy277.sdk.TestSupport.await;
import static com.sy277.sdk.TestSupport.bridge;
import static com.sy277.sdk.TestSupport.fillLogin;
import static com.sy277.sdk.TestSupport.nextPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvadex.union.api.OnSdkListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.impl.EGameYouQuSDKPlugin;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.pay.PayHelper;
import com.obvadex.union.pay.SdkContext;
import com.sy277.sdk.TestSupport;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnionTest {
    /**
     * Polled by hear while the listener callbacks append to it, so it uses a copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;
    private AbsSdkPlugin plugin;

    private final OnSdkListener listener = new OnSdkListener() {
        public void onLoginSuccess(UserInfo userInfo) {
            heard.add("login:" + userInfo.getUserId());
        }

        public void onLoginFailed(String msg) {
            heard.add("loginFailed:" + msg);
        }

        public void onPaySuccess() {
            heard.add("paid");
        }

        public void onPayFailed(String msg) {
            heard.add("payFailed:" + msg);
        }
    };

    @Before
    public void start() throws Exception {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = SdkContext.init(activity.getApplication(), listener);
        plugin.onCreate(activity);
        // Init is asynchronous, so the tests wait until it passes before calling the SDK.
        await(() -> SY277SDK.getInstance().checkInit());
    }

    private void hear(String prefix) throws InterruptedException {
        await(() -> heard.stream().anyMatch(h -> h.startsWith(prefix)));
    }

    /**
     * Without stored user info the login dialog appears and fillLogin answers it; otherwise no
     * dialog is expected.
     */
    private void login() throws Exception {
        if (SDKModel.getInstance().getUserInfo() == null) {
            plugin.login(activity);
            fillLogin("alice", "secret");
        } else {
            plugin.login(activity);
        }
        hear("login:");
    }

    /**
     * Price 6 reaches the server as amount "6.0", and the order id arrives as extendsinfo, as
     * asserted in the pay test.
     */
    private PayInfo order(String orderId) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setPrice(6);
        payInfo.setPriceUnitDesc("60元宝");
        payInfo.setExt1("ext");
        return payInfo;
    }

    private static RoleInfo role(String id, String name, String level) {
        RoleInfo role = new RoleInfo();
        role.setServerId("3");
        role.setRoleId(id);
        role.setRoleName(name);
        role.setRoleLevel(level);
        return role;
    }

    @Test
    public void loginGivesTheGameTheUnionUser() throws Exception {
        login();
        assertTrue(SdkContext.getUserId() > 0);
        assertTrue(heard.contains("login:" + SdkContext.getUserId()));
    }

    @Test
    public void loginCalledBeforeTheChannelsInitAnswersLogsInOnceItDoes() throws Exception {
        // Clearing the token forces the dialog path; the new plugin must still log in once its
        // init finishes.
        SDKModel.getInstance().setUt(null);
        AbsSdkPlugin fresh = new EGameYouQuSDKPlugin(activity.getApplication());
        fresh.onCreate(activity);
        fresh.login(activity);
        fillLogin("alice", "secret");
        hear("login:");
    }

    @Test
    public void aTokenTheServerRefusesFailsTheLogin() throws Exception {
        // Reporting a token the server doesn't know must reach the listener as a login failure
        // with "token无效".
        SY277SDK.getInstance().getCallback().onLogin(true, "alice", "forged", "");
        hear("loginFailed:token无效");
    }

    @Test
    public void payGoesThroughTheUnionServerToTheChannelPageAndFailsUnpaid() throws Exception {
        login();
        plugin.onEnterGame(role("7", "勇者", "3"));
        // An update with empty id and name keeps the role that was entered, as the pay assertions
        // for "7" and "勇者" show.
        plugin.onRoleInfoChange(role("", "", "4"));
        PayHelper.getInstance().startPayment(activity, order("G1"));
        Intent page = nextPage(activity);
        // Fetching the page URL makes the test server record the pay parameters.
        TestSupport.get(page.getStringExtra("url")).close();
        assertEquals("G1", TestSupport.server.lastPay.get("extendsinfo"));
        assertEquals("6.0", TestSupport.server.lastPay.get("amount"));
        assertEquals("7", TestSupport.server.lastPay.get("role_id"));
        assertEquals("勇者", TestSupport.server.lastPay.get("role_name"));
        // Reporting an unpaid result through the bridge must reach the listener as payFailed.
        bridge(page).payResult(false, "未支付");
        hear("payFailed:未支付");
    }

    @Test
    public void startPaymentRefusals() throws Exception {
        // An empty order id is refused with a toast. With the user cleared, two quick calls must
        // show both the in-progress toast and the failure toast.
        PayHelper.getInstance().startPayment(activity, order(""));
        await(() -> "订单号不能为空".equals(ShadowToast.getTextOfLatestToast()));
        SdkContext.setUser(null);
        PayHelper.getInstance().startPayment(activity, order("G2"));
        PayHelper.getInstance().startPayment(activity, order("G3"));
        await(() -> ShadowToast.showedToast("正在支付，请稍候…") && ShadowToast.showedToast("支付失败"));
    }

    @Test
    public void exitConfirmedOnTheExitPageFinishesTheActivities() throws Exception {
        plugin.exit(activity, null, null);
        Intent page = nextPage(activity);
        assertTrue(page.getComponent().getClassName().endsWith("ExitWebActivity"));
        // Confirming exit on the exit page must finish the game activity and kill the process.
        bridge(page).exit(true);
        await(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void logoutRestartsTheApp() throws Exception {
        login();
        SY277SDK.getInstance().goToUserCenter(activity);
        // Logging out from the user-center page must also finish the activity and kill the
        // process.
        bridge(nextPage(activity)).logout();
        await(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
