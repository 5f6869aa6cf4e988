// Stand-in for the cloud runtime's message SDK: the answer to init.
package com.xcloudplay.messagesdk;

public interface CallbackListener {
    void onSuccess(String msgId);

    void onError(String errMsg);
}
