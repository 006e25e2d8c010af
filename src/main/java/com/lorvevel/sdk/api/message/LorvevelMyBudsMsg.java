/*
 * The find-my-buds state, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelMyBudsMsg extends LorvevelBaseMsg {
    public LorvevelMyBudsMsg(LorvevelMyBudsInfo content) {
        // Tags the content as find-me status, which a receiver checks before reading it as
        // find-my-buds info.
        setMessageId(LorvevelMessageID.FIND_ME_STATUS);
        setMsgContent(content);
    }

    @Override
    public LorvevelMyBudsInfo getMsgContent() {
        // Cast back to the type the constructor stored.
        return (LorvevelMyBudsInfo) super.getMsgContent();
    }
}
