/*
 * Single shared store for SDK data under a per-platform folder on external storage, using ACache
 * for the key/value reads and writes. Saved accounts are kept as one "&"-separated list of
 * usernames plus one UserBean entry per username, and getCacheUsers rebuilds the account list from
 * both. doAppInit runs only with read-storage permission. It restores cached device ids into
 * DeviceHelper and, when the stored token has not expired, hands it to SDKModel.
 */
package com.sy277.sdk.model;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.db.UserToken;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CacheManager {

    /**
     * The field is volatile so that the double-checked lock in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile CacheManager instance;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Maps to the username list string, such as "alice&bob&", where each name is followed by "&".
     */
    private static final String CACHE_USERNAME_KEY = "data_cache_username";


    public void cacheUsers(UserBean bean) {
        String usernameList = ACache.get(getDataCacheFileDir()).getAsString(CACHE_USERNAME_KEY);
        if (TextUtils.isEmpty(usernameList)) {
            usernameList = "";
        }

        StringBuilder sb = new StringBuilder(usernameList);
        // Prefixing "&" makes a lookup match only whole names. With the list "alice&bob&",
        // checking "bob" searches "&alice&bob&" for "&bob&" and finds it, while "lice" finds
        // nothing. A new name is appended with its trailing "&". An existing name instead gets its
        // addTime set to now, which moves it to the front in getCacheUsers.
        if (!("&" + usernameList).contains("&" + bean.getUsername() + "&")) {
            sb.append(bean.getUsername() + "&");
        } else {
            bean.setAddTime(System.currentTimeMillis());
        }
        ACache.get(getDataCacheFileDir()).put(CACHE_USERNAME_KEY, sb.toString());
        // The bean is stored under its username on every call, so saving an existing account
        // overwrites its earlier entry.
        ACache.get(getDataCacheFileDir()).put(bean.getUsername(), bean);
    }

    /**
     * SDK初始化判断是否需要获取存储权限环节，如果没用无需处理
     */
    public void doAppInit() {
        // Device ids are loaded before the cached login, and both steps are skipped entirely when
        // read permission is missing.
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getAppDevice();
            getCacheLogined();
        }
    }


    /**
     * Walks the tree depth-first and reads each regular file through read. The text it reads is
     * discarded, and an IOException is rethrown as a RuntimeException.
     */
    private void loop(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File subFile : files) {
                    loop(subFile);
                }
            } else if (file.isFile()) {
                try {
                    read(file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }


    }

    /**
     * Returns the whole file as UTF-8 text, or null when the file is null or does not exist.
     */
    private String read(File file) throws IOException {
        Source source = null;
        BufferedSource bufferedSource = null;
        String content = null;
        if (file != null && file.exists()) {
            source = Okio.source(file);
            bufferedSource = Okio.buffer(source);
            content = bufferedSource.readUtf8();
        }

        if (bufferedSource != null) {
            bufferedSource.close();
        }
        if (source != null) {
            source.close();
        }
        return content;
    }

    private void getCacheLogined() {
        File cacheFileDir = getDataCacheFileDir();
        loop(cacheFileDir);

        // The login is stored as JSON under "data_cache_logined". It is passed to SDKModel only
        // when it parses to a complete token and isExpire is false, and otherwise nothing is set.
        String token = ACache.get(getDataCacheFileDir()).getAsString("data_cache_logined");
        UserToken userToken = UserToken.fromJSON(token);
        if (userToken != null){
            if (!userToken.isExpire()) {
                SDKModel.getInstance().setUt(userToken);
            }
        }
    }

    public void getAppDevice() {
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Each non-empty cached value is written to DeviceHelper.mANDROIDID. The OAID check
            // runs second, so when both values are present the OAID value is the one kept.
            String cachedDeviceId = ACache.get(getDataCacheFileDir()).getAsString("ANDROID_ID");
            String cachedOAID = ACache.get(getDataCacheFileDir()).getAsString("OAID");

            if (!TextUtils.isEmpty(cachedDeviceId)) {
                DeviceHelper.mANDROIDID = cachedDeviceId;
            }

            if (!TextUtils.isEmpty(cachedOAID)) {
                DeviceHelper.mANDROIDID = cachedOAID;
            }
        }

    }


    public void deleteUser(String username) {
        // Only the bean entry is removed and the name stays in the username list. getCacheUsers
        // then skips that name because its lookup returns null.
        ACache.get(getDataCacheFileDir()).remove(username);
    }


    public UserBean getCacheUser(String username) {
        return (UserBean) ACache.get(getDataCacheFileDir()).getAsObject(username);
    }


    public ArrayList<UserBean> getCacheUsers() {
        ArrayList<UserBean> beans = new ArrayList<>();
        String usernameList = ACache.get(getDataCacheFileDir()).getAsString(CacheManager.CACHE_USERNAME_KEY);
        if (!TextUtils.isEmpty(usernameList)) {
            // The limit -1 keeps the empty piece after the trailing "&". Any name whose bean
            // lookup returns null is dropped by the check below.
            String[] usernames = usernameList.split("&", -1);
            for (int i = 0; i < usernames.length; i++) {
                UserBean bean = getCacheUser(usernames[i]);
                if (bean != null)
                    beans.add(bean);
            }
            Collections.sort(beans, new Comparator<UserBean>() {
                @Override
                public int compare(UserBean o1, UserBean o2) {
                    // Returns 1 when o1 is older, so the list is sorted by addTime in descending
                    // order and the most recently added or re-saved account comes first.
                    return o1.getAddTime() < o2.getAddTime() ? 1 : o1.getAddTime() == o2.getAddTime() ? 0 : -1;
                }
            });
        }
        return beans;
    }


    /**
     * 获取内部存储
     *
     * @return /storage/emulated/0
     */
    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public File getDataCacheFileDir() {
        return getDataCacheFileDir(SDKModel.getInstance().getSdkPlatformTag());
    }


    public File getDataCacheFileDir(String platform) {
        // Builds the path <external storage>/yqsdk/userCache/<platform> and creates any missing
        // folders, so callers can write to it directly.
        File yqcacheFile = new File(new File(getInnerSDCardPath(), "yqsdk"), "userCache");
        File newFile = new File(yqcacheFile, platform);
        if (!newFile.exists())
            newFile.mkdirs();
        return newFile;
    }

    /**
     * @return 应用的外部缓存目录
     */
    public File getApkDir() {
        // Uses the app's external cache folder, reached through the SDK activity as the Context,
        // and creates it if it does not exist.
        File dir = new File(getDownloadPath(SY277SDK.getInstance().sdkActivity));
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * @return /storage/emulated/0/yqsdk/Screenshots
     */

    public File getScreenshotsDir() {
        File pictureDir = new File(new File(getInnerSDCardPath(), "yqsdk"), "Screenshots");
        if (!pictureDir.exists())
            pictureDir.mkdirs();
        return pictureDir;
    }




    public void isWPSFileCache(Context mContext, String name) {

    }


    public void isVideoFileCache(Context mContext, String name) {

    }


    public String getDownloadPath(Context mContext) {

        return mContext.getExternalCacheDir().getAbsolutePath();

    }


}
