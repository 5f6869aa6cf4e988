/*
 * Static holder of the union's state: application context, plug-in, listener, current user,
 * current activity and the list of recorded activities. init must run before the plug-in is used.
 * The plug-in is created once, from the class that plugin_class names, and its onApplicationCreate
 * runs then. Later init calls replace the context and listener but keep the plug-in. The activity
 * list is shared with AbsSdkPlugin.finishAllActivitys through takeActivities.
 */
package com.obvadex.union.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obvadex.union.api.OnSdkListener;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.config.ChannelConfig;
import com.obvadex.union.link.AbsSdkPlugin;

import java.util.ArrayList;
import java.util.List;

/** The union's state, and its start: the game calls init once with its Application. */
public class SdkContext {
    private static Context sContext;
    private static AbsSdkPlugin sPlugin;
    private static OnSdkListener sListener;
    private static UserInfo sUser;
    private static Activity sActivity;
    private static final List<Activity> sActivities = new ArrayList<>();

    /** Creates the plug-in that channel.properties names and returns it. */
    public static synchronized AbsSdkPlugin init(Application application, OnSdkListener listener) {
        sContext = application;
        // Replaced on every call, so the last caller of init receives all later notices.
        sListener = listener;
        if (sPlugin == null) {
            try {
                // A missing or unloadable class, or a missing (Context) constructor, surfaces as
                // IllegalStateException.
                Class<?> cls = Class.forName(ChannelConfig.getInstance().get("plugin_class"));
                sPlugin = (AbsSdkPlugin) cls.getConstructor(Context.class).newInstance(application);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create the channel plug-in", e);
            }
            // Runs only when the plug-in is first created.
            sPlugin.onApplicationCreate(application);
        }
        return sPlugin;
    }

    public static Context getContext() {
        return sContext;
    }

    public static AbsSdkPlugin getPlugin() {
        return sPlugin;
    }

    public static OnSdkListener getListener() {
        return sListener;
    }

    public static void setUser(UserInfo user) {
        sUser = user;
    }

    public static String getToken() {
        // With no user, the token reads as "" and the id as 0; setUser(null) returns to that
        // state.
        return sUser == null ? "" : sUser.getToken();
    }

    public static long getUserId() {
        return sUser == null ? 0 : sUser.getUserId();
    }

    public static synchronized void setActivity(Activity activity) {
        sActivity = activity;
        // The current activity always changes, but a repeat activity is not added twice; the list
        // holds the activities until takeActivities clears it.
        if (!sActivities.contains(activity)) sActivities.add(activity);
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static synchronized List<Activity> takeActivities() {
        // Copy and clear happen under the same lock, so each recorded activity is handed out once.
        List<Activity> list = new ArrayList<>(sActivities);
        sActivities.clear();
        return list;
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
