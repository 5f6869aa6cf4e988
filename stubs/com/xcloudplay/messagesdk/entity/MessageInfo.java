// Stand-in for the cloud runtime's message SDK: a message from the cloud.
package com.xcloudplay.messagesdk.entity;

public class MessageInfo {
}
