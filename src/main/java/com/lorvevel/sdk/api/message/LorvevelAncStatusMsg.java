/*
 * The headset's ANC settings, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * The message id is fixed to ANC_STATUS at construction.
 */
public class LorvevelAncStatusMsg extends LorvevelBaseMsg {
    public LorvevelAncStatusMsg(java.util.List<LorvevelAncSettings> content) {
        setMessageId(LorvevelMessageID.ANC_STATUS);
        setMsgContent(content);
    }

    /**
     * An unchecked cast of the stored content. If non-list content was set later through
     * setMsgContent, this throws ClassCastException.
     */
    @Override
    public java.util.List<LorvevelAncSettings> getMsgContent() {
        return (java.util.List<LorvevelAncSettings>) super.getMsgContent();
    }
}
