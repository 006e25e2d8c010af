/*
 * The headset's gesture settings, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelGestureMsg extends LorvevelBaseMsg {
    public LorvevelGestureMsg(java.util.List<LorvevelGestureSettings> content) {
        // Tags the content as gesture status, so a receiver reads getMsgContent as a list of
        // gesture settings.
        setMessageId(LorvevelMessageID.GESTURE_STATUS);
        setMsgContent(content);
    }

    @Override
    public java.util.List<LorvevelGestureSettings> getMsgContent() {
        // Unchecked cast back to the list type the constructor stored.
        return (java.util.List<LorvevelGestureSettings>) super.getMsgContent();
    }
}
