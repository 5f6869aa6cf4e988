/*
 * Detects whether the game runs on one of two cloud-gaming platforms, chosen by SDKModel.cloudType
 * (1 or 2; any other value does nothing). It also relays auth and payment to the host client. init
 * must run first: it sets isCloudGame only when the platform reports a cloud runtime. On type 1 it
 * also stores decoded auth text from the host in _receivedCloudMsg. pay sends a payment URL to the
 * platform chosen by the same cloudType.
 */
package com.sy277.sdk.core;

import android.app.Activity;

import com.bytedance.vemsgchannel.api.IMessageHandler;
import com.bytedance.vemsgchannel.api.VeMessage;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.SDKModel;
import com.xcloudplay.messagesdk.CallbackListener;
import com.xcloudplay.messagesdk.MessageHandler;
import com.xcloudplay.messagesdk.MessageSdkHelper;
import com.xcloudplay.messagesdk.entity.MessageInfo;

/**
 * 云游戏接入
 */
public class CloudSdkHelper {
    /**
     * Becomes true only after an init success that reports a cloud runtime. It is never reset in
     * this class.
     */
    public static boolean isCloudGame = false;
    static boolean isHuoShanSDKInitOk = false;
    static boolean isZhiPianSDKInitOk = false;
    /**
     * Holds the decoded auth text from the host, kept only when it passes the key check in
     * onReceivedMessage.
     */
    static String _receivedCloudMsg = "";

    /**
     * 云游戏类型：1-火山云游戏 2-至片
     */
    public static void init(Activity activity) {
        int cloudType = SDKModel.getInstance().cloudType;
        if (cloudType == 1) {
            huoShanInit(activity);
        } else if (cloudType == 2) {
            zhiPianInit(activity);
        }
    }

    /**
     * 火山云游戏支持
     */
    private static void huoShanInit(Activity activity) {
        // The client id carries the current time in milliseconds, so each init uses a new id. The
        // second argument is the MD5 of the package name.
        VeMessageChannelClient.getInstance().init(activity, "yq" + System.currentTimeMillis(), MD5Utils.encode(activity.getPackageName()), new IMessageHandler() {
            @Override
            public void onInitSuccess() {
                boolean runtime = VeMessageChannelClient.getInstance().isCloudRuntime();
                // Auth is requested from the host only inside a cloud runtime. When running
                // locally, both flags stay false.
                if (runtime) {
                    isHuoShanSDKInitOk = true;
                    isCloudGame = true;
                    String payload = "{\"type\":\"auth\"}";
                    VeMessageChannelClient.getInstance().sendMessageToClient(payload, false);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }

            @Override
            public void onSendResult(int resultCode, String messageId) {

            }

            @Override
            public void onReceivedMessage(String userId, VeMessage msg) {
                String text = msg.text;
                // Messages without the prefix are ignored. The rest of the text is decoded and
                // accepted only if it contains uid, token, "&" and "=", such as a query-style
                // "uid=..&token=..". The host gets auth_ok or auth_err in reply.
                if (text.startsWith("yqauth:")) {
                    String encodedAuth = text.trim().replace("yqauth:", "");
                    String auth = SY277SDK.getInstance().decode(encodedAuth);
                    if (auth.contains("uid") && auth.contains("token") && auth.contains("&") && auth.contains("=")) {
                        _receivedCloudMsg = auth;
                        String payload = "{\"type\":\"auth_ok\"}";
                        VeMessageChannelClient.getInstance().sendMessageToClient(payload, false);
                    } else {
                        String payload = "{\"type\":\"auth_err\"}";
                        VeMessageChannelClient.getInstance().sendMessageToClient(payload, false);
                    }
                }//end if
            }

            @Override
            public void onConnectionStateChanged(int state) {

            }
        });
    }

    /**
     * 至片云游戏支持
     */
    private static void zhiPianInit(Activity activity) {
        // Init is skipped after an earlier success. onError clears the flag, so a later init call
        // tries again.
        if (!isZhiPianSDKInitOk)
            MessageSdkHelper.init(activity, new MessageHandler() {
                @Override
                public void onReceiveMessage(MessageInfo messageInfo) {

                }
            }, new CallbackListener() {
                @Override
                public void onSuccess(String msgId) {
                    isZhiPianSDKInitOk = true;
                    // The init may succeed off the cloud, in which case isCloudGame stays false.
                    boolean isOnCloud = MessageSdkHelper.isRunningOnCloud();
                    if (isOnCloud)
                        isCloudGame = true;
                }

                @Override
                public void onError(String errMsg) {
                    isZhiPianSDKInitOk = false;
                }
            });
    }

    public static void pay(String payUrl) {
        // A cloudType other than 1 or 2 drops the URL with no callback.
        int cloudType = SDKModel.getInstance().cloudType;
        if (cloudType == 1) {
            huoShanPay(payUrl);
        } else if (cloudType == 2) {
            zhiPianPay(payUrl);
        }
    }

    private static void huoShanPay(String payUrl) {
        // Sends the URL to the host client inside a JSON message of type pay.
        VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"pay\",\"payUrl\":\"" + payUrl + "\"}", false);
    }

    private static void zhiPianPay(String payUrl) {
        // Hands the URL to the type-2 platform's payment interception with the flag set to true.
        MessageSdkHelper.paymentInterception(payUrl, true);
    }

}
