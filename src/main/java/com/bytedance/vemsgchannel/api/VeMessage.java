package com.bytedance.vemsgchannel.api;

/** A message on the channel, sent as its JSON. */
public class VeMessage {
    public String mid;
    public String text;

    public VeMessage(String mid, String text) {
        this.mid = mid;
        this.text = text;
    }
}
