/*
 * A result or notification from the headset: what it is (its message id), its content and whether
 * the headset pushed it unasked.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelBaseMsg {
    private LorvevelMessageID messageId;
    private Object msgContent;
    private boolean push;

    public LorvevelMessageID getMsgID() {
        return messageId;
    }

    public void setMessageId(LorvevelMessageID messageId) {
        this.messageId = messageId;
    }

    public Object getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
