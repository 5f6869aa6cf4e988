// Stand-in for the cloud runtime's message SDK (not served by any registry): it lets the code run.
// init answers onSuccess; isRunningOnCloud follows the system property xcloudplay.onCloud (false by
// default); paymentInterception keeps the last URL it was given.
package com.xcloudplay.messagesdk;

import android.content.Context;

public class MessageSdkHelper {
    private static volatile String lastPaymentUrl;

    public static void init(Context context, MessageHandler handler, CallbackListener listener) {
        listener.onSuccess("init");
    }

    public static boolean isRunningOnCloud() {
        return Boolean.getBoolean("xcloudplay.onCloud");
    }

    public static void paymentInterception(String payUrl, boolean intercept) {
        lastPaymentUrl = payUrl;
    }

    public static String getLastPaymentUrl() {
        return lastPaymentUrl;
    }
}
