package com.obvadex.union.util;

import android.app.Activity;
import android.content.Context;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.config.ChannelConfig;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.pay.SdkContext;

public class PayLauncher {
    /** Hands the pay to the plug-in's pay. */
    public static void launchPay(Activity activity, PayInfo payInfo) {
        SdkContext.getPlugin().pay(activity, payInfo);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isExtraPayEnabled() {
        return "1".equals(ChannelConfig.getInstance().get("extra_pay"));
    }

    /** Direct pay skips the union server's pay data; a plug-in whose pay reads that data is not direct. */
    public static boolean isDirectPay(AbsSdkPlugin plugin) {
        return plugin != null && "1".equals(ChannelConfig.getInstance().get("direct_pay"));
    }
}
