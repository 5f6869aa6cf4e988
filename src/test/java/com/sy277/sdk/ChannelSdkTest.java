/*
 * Exercises the SDK's init, dialog login, saved-token login, real-name check, file download,
 * cached-user list and game-data checks under Robolectric, against the loopback ChannelServer that
 * TestSupport starts. setUp starts or reuses that server, builds an activity, hands the
 * application and activity to the SDK, registers the Events recorder and clears SDKModel's loaded
 * token. Tests that log in call init() first. Each callback is recorded as an "event:args" string
 * and awaited by prefix, so an assertion names only as much of it as it needs.
 */
package com.sy277.sdk;

import static com.sy277.sdk.TestSupport.await;
import static com.sy277.sdk.TestSupport.fillLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.sy277.sdk.TestSupport.Events;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.db.UserToken;
import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.utils.DeviceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private final SY277SDK sdk = SY277SDK.getInstance();
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // server() builds ChannelServer only on its first call in the JVM and points
        // Constant.HTTP_URLS and the union.server property at it; later calls hand back the same
        // instance with its accounts and issued tokens.
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onApplicationCreated(activity.getApplication());
        sdk.registerCallback(events);
        sdk.onActivityCreated(activity);
        // Leaves no loaded token. The saved-token test repeats this before each onActivityCreated,
        // which it expects to read data_cache_logined afresh.
        SDKModel.getInstance().setUt(null);
    }

    /**
     * Uses appid 10001 and gameid 2001, the pair TestSupport.server() gives ChannelServer, so its
     * init check passes. Waits up to await's 20 seconds for "init:true".
     */
    private void init() throws Exception {
        sdk.init(activity, "10001", "2001", "appkey");
        events.awaitEvent("init:true");
    }

    /**
     * The SDK's data cache folder as an ACache. The tests read and seed ANDROID_ID, OAID and the
     * saved login (key data_cache_logined) through it.
     */
    private ACache cache() {
        return ACache.get(CacheManager.getInstance().getDataCacheFileDir());
    }

    @Test
    public void initChecksParametersThenAsksTheServer() throws Exception {
        // Seeds the secure ANDROID_ID so the later asserts can see where DeviceHelper.mANDROIDID
        // comes from.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // An empty gameid is expected to fail with 参数错误. With appid 99999 the request reaches
        // ChannelServer, whose init answers appid或gameid错误 because 99999 does not equal its 10001.
        sdk.init(activity, "10001", "", "appkey");
        events.awaitEvent("init:false:参数错误");
        sdk.init(activity, "99999", "2001", "appkey");
        events.awaitEvent("init:false:appid或gameid错误");
        init();
        assertTrue(sdk.checkInit());
        assertEquals("2001", SDKModel.getInstance().getSDKInfo().getGameid());
        // After a good init the secure ANDROID_ID is expected both in DeviceHelper.mANDROIDID and
        // in the cache under ANDROID_ID.
        assertEquals("device-1", DeviceHelper.mANDROIDID);
        assertEquals("device-1", cache().getAsString("ANDROID_ID"));
        // With an OAID cached and storage-read permission granted, onActivityCreated is expected
        // to replace mANDROIDID with the cached OAID.
        cache().put("OAID", "oaid-1");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sdk.onActivityCreated(activity);
        assertEquals("oaid-1", DeviceHelper.mANDROIDID);
        String url = Constant.REQUEST_URL;
        // Nothing is expected to listen on loopback port 9, so the init request fails and reports
        // 网络错误. REQUEST_URL is a static field shared with the other tests, so it is put back
        // afterwards.
        Constant.REQUEST_URL = "http://127.0.0.1:9/";
        sdk.init(activity, "10001", "2001", "appkey");
        events.awaitEvent("init:false:网络错误");
        Constant.REQUEST_URL = url;
    }

    @Test
    public void loginDialogRefusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        init();
        sdk.login(activity);
        // An empty password is expected to give a toast and to leave the dialog open.
        fillLogin("alice", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // ChannelServer holds "secret" for alice, so "wrong" fails its password check and it
        // answers 账号或密码错误. The failed callback carries a null username.
        fillLogin("alice", "wrong");
        events.awaitEvent("login:false:null:账号或密码错误");
        sdk.login(activity);
        fillLogin("alice", "secret");
        events.awaitEvent("login:true:alice:登录成功");
        assertEquals("alice", SDKModel.getInstance().getUserInfo().getUsername());
        // A good login is expected to persist uid and the same token the user info holds under
        // data_cache_logined, and to add alice to the cached-user list.
        UserToken saved = UserToken.fromJSON(cache().getAsString("data_cache_logined"));
        assertEquals("alice", saved.getUid());
        assertEquals(SDKModel.getInstance().getUserInfo().getToken(), saved.getToken());
        assertEquals("alice", CacheManager.getInstance().getCacheUser("alice").getUsername());
    }

    @Test
    public void savedTokenLogsInWithoutDialogUntilItExpires() throws Exception {
        init();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // issueToken records the token for alice. ChannelServer's login without a password then
        // passes, because it accepts a uid equal to the user its tokens map gives for the sent
        // token.
        String token = TestSupport.server.issueToken("alice");
        long now = System.currentTimeMillis();
        // time is now, so the saved login counts as fresh. The test expects login to succeed with
        // no dialog at all.
        cache().put("data_cache_logined", new JSONObject().put("uid", "alice").put("token", token).put("time", now).toString());
        SDKModel.getInstance().setUt(null);
        sdk.onActivityCreated(activity);
        sdk.login(activity);
        events.awaitEvent("login:true:alice");
        assertNull(ShadowDialog.getLatestDialog());

        // Unparseable JSON under data_cache_logined is expected to leave no token loaded.
        cache().put("data_cache_logined", "{corrupt");
        SDKModel.getInstance().setUt(null);
        sdk.onActivityCreated(activity);
        assertNull(SDKModel.getInstance().getUt());
        // 25 * 3600 * 1000 ms is 90,000,000 ms, so the entry is 25 hours old. The test expects it
        // to be ignored, and login to fall back to the dialog.
        cache().put("data_cache_logined", new JSONObject().put("uid", "alice").put("token", token).put("time", now - 25 * 3600 * 1000L).toString());
        SDKModel.getInstance().setUt(null);
        sdk.onActivityCreated(activity);
        assertNull(SDKModel.getInstance().getUt());
        sdk.login(activity);
        await(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void realNameCheckOpensTheServersPageForAnUncertifiedUser() throws Exception {
        init();
        sdk.login(activity);
        // bob is registered uncertified, so ChannelServer's certification answers certified 0 with
        // base + "realname" as the url.
        fillLogin("bob", "pass");
        events.awaitEvent("login:true:bob");
        Intent page = TestSupport.nextPage(activity);
        while (!page.getStringExtra("url").endsWith("/realname")) page = TestSupport.nextPage(activity);
        assertTrue(page.getComponent().getClassName().endsWith("H5WebActivity"));
    }

    @Test
    public void downloadSavesIntoTheCacheFolderOrReportsFailure() throws Exception {
        // The test expects the file in this activity's external cache folder, so it sets
        // sdkActivity directly without init or login.
        sdk.sdkActivity = activity;
        List<Message> got = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, since Android recycles a dispatched Message
                // once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        OkHttpHelper.getInstance().download("http://127.0.0.1:" + TestSupport.server.port() + "/files/icon.png", handler, "icon.png");
        // The test reads what 2 as done. It expects the message before that to carry progress 100
        // in arg1, and the last message to carry the saved path under "icon" in its data.
        await(() -> got.stream().anyMatch(m -> m.what == 2));
        assertEquals(100, got.get(got.size() - 2).arg1);
        File file = new File(got.get(got.size() - 1).getData().getString("icon"));
        assertEquals(activity.getExternalCacheDir(), file.getParentFile());
        // The bytes must equal ChannelServer.FILE, which its files/icon.png path serves.
        assertEquals("stand-in file", new String(Files.readAllBytes(file.toPath())));
        // The three cases are no listener on port 9, a path ChannelServer answers with 404, and a
        // target in a folder that does not exist. Each must end with a what 3 message, and got is
        // cleared first so an earlier one cannot match.
        for (String[] failing : new String[][]{{"http://127.0.0.1:9/x.png", "x.png"},
                {"http://127.0.0.1:" + TestSupport.server.port() + "/files/none.png", "none.png"},
                {"http://127.0.0.1:" + TestSupport.server.port() + "/files/icon.png", "no-such-folder/icon.png"}}) {
            got.clear();
            OkHttpHelper.getInstance().download(failing[0], handler, failing[1]);
            await(() -> got.stream().anyMatch(m -> m.what == 3));
        }
    }

    @Test
    public void cachedUsersComeNewestFirstAndCanBeDeleted() throws Exception {
        UserBean older = new UserBean("u1");
        // u2 gets no addTime. The test expects it ahead of u1's 1000, newest first, and expects
        // deleteUser to remove it.
        older.setAddTime(1000);
        CacheManager.getInstance().cacheUsers(older);
        CacheManager.getInstance().cacheUsers(new UserBean("u2"));
        List<UserBean> users = CacheManager.getInstance().getCacheUsers();
        assertEquals("u2", users.get(0).getUsername());
        assertEquals("u1", users.get(1).getUsername());
        CacheManager.getInstance().deleteUser("u2");
        assertNull(CacheManager.getInstance().getCacheUser("u2"));
    }

    @Test
    public void gameDataRules() {
        // Walks one GameDataParams through the rules the test expects. With op 1 the server name
        // is required. Serverid 0 is refused. Op 4 is refused. With op 3, game_level -1 is
        // refused. With level 1, an empty token is refused. Each setter changes only the field
        // under test.
        GameDataParams p = new GameDataParams();
        p.setUsername("alice");
        p.setToken("t");
        p.setOp(1);
        assertFalse("server 1 needs its name", p.checkGameData());
        p.setServername("s1");
        p.setRole_name("勇者");
        assertTrue(p.checkGameData());
        p.setServerid(0);
        assertFalse(p.checkGameData());
        p.setServerid(2);
        p.setOp(4);
        assertFalse(p.checkGameData());
        p.setOp(3);
        p.setGame_level(-1);
        assertFalse(p.checkGameData());
        p.setGame_level(1);
        p.setToken("");
        assertFalse(p.checkGameData());
    }
}
