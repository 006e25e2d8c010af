/*
 * The headset's EQ settings, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelEQStatusMsg extends LorvevelBaseMsg {
    public LorvevelEQStatusMsg(java.util.List<LorvevelEQSettings> content) {
        // Tags the content as EQ status, so a receiver knows what getMsgContent holds.
        setMessageId(LorvevelMessageID.EQ_STATUS);
        setMsgContent(content);
    }

    @Override
    public java.util.List<LorvevelEQSettings> getMsgContent() {
        // Unchecked cast back to the list type the constructor stored, so callers get typed
        // settings.
        return (java.util.List<LorvevelEQSettings>) super.getMsgContent();
    }
}
