// The README's example: a short game that uses the union SDK, run under Robolectric against the
// stand-ins in stubs/ on loopback. GameActivity is the game's part; run() plays the user and the pages.
package example;

import static com.sy277.sdk.TestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvadex.union.api.OnSdkListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.pay.PayHelper;
import com.obvadex.union.pay.SdkContext;
import com.sy277.sdk.TestSupport;
import com.sy277.sdk.core.SY277SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Game side: creating the activity starts the union with itself as listener. A login success
     * enters a role and starts a payment priced 6. A pay failure asks the plug-in to exit.
     */
    public static class GameActivity extends Activity implements OnSdkListener {
        AbsSdkPlugin plugin;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Returns the plug-in named in channel.properties; since the activity is the listener,
            // the notify calls reach the methods below on the main thread.
            plugin = SdkContext.init(getApplication(), this);
            plugin.onCreate(this);
        }

        public void onLoginSuccess(UserInfo user) {
            System.out.println("logged in: union user " + user.getUserId());
            RoleInfo role = new RoleInfo();
            role.setServerId("1");
            role.setRoleId("7");
            role.setRoleName("Hero");
            // The role is reported before the payment starts.
            plugin.onEnterGame(role);
            PayInfo payInfo = new PayInfo();
            payInfo.setOrderId("order-1");
            payInfo.setPrice(6);
            payInfo.setPriceUnitDesc("60 gems");
            PayHelper.getInstance().startPayment(this, payInfo);
        }

        public void onLoginFailed(String msg) {
            System.out.println("login failed: " + msg);
        }

        public void onPaySuccess() {
            System.out.println("paid");
        }

        public void onPayFailed(String msg) {
            System.out.println("pay failed: " + msg);
            // Exits with no role and no exit listener.
            plugin.exit(this, null, null);
        }
    }

    @Test
    public void run() throws Exception {
        TestSupport.server();
        // setup() takes the activity through create, start and resume, so onCreate has run and the
        // plug-in exists.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits until the init answer has been stored, which is what checkInit tests in HttpCore.
        await(() -> SY277SDK.getInstance().checkInit());
        System.out.println("channel SDK initialised");
        game.plugin.login(game);
        TestSupport.fillLogin("alice", "secret");

        Intent payPage = TestSupport.nextPage(game);
        String html = TestSupport.get(payPage.getStringExtra("url")).body().string();
        // Extracts the page's own answer: html containing payResult(false,"declined") gives group
        // 1 "false" and group 2 "declined"; the message cannot contain a quote.
        Matcher answer = Pattern.compile("payResult\\((true|false),\"([^\"]*)\"\\)").matcher(html);
        answer.find();
        System.out.println("pay page answers: paid=" + answer.group(1) + " " + answer.group(2));
        // Feeds that answer back through the page's bridge, as the page's script would.
        TestSupport.bridge(payPage).payResult(Boolean.parseBoolean(answer.group(1)), answer.group(2));

        // Of GameActivity's methods, only onPayFailed calls plugin.exit.
        Intent exitPage = TestSupport.nextPage(game);
        System.out.println("exit page: " + exitPage.getStringExtra("url"));
        TestSupport.bridge(exitPage).exit(true);
        // exit(true) confirms the exit, and the wait ends once the activity is finishing.
        await(game::isFinishing);
        System.out.println("exit confirmed: game finished");
    }
}
