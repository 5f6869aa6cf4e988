/*
 * Callbacks VeMessageChannelClient fires for binding, sends, received messages and connection
 * changes.
 */
package com.bytedance.vemsgchannel.api;

public interface IMessageHandler {
    void onInitSuccess();

    void onFailed(int errorCode, String message);

    void onSendResult(int resultCode, String messageId);

    void onReceivedMessage(String userId, VeMessage msg);

    void onConnectionStateChanged(int state);
}
