// Stand-in for the cloud runtime's message SDK: the handler of messages from the cloud.
package com.xcloudplay.messagesdk;

import com.xcloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}
