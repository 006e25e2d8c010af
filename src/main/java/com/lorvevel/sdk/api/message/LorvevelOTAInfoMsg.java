/*
 * The headset's firmware update state, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelOTAInfoMsg extends LorvevelBaseMsg {
    public LorvevelOTAInfoMsg(LorvevelOTAInfo content) {
        // Tags the content as FOTA status, so a receiver reads it as firmware update info.
        setMessageId(LorvevelMessageID.FOTA_STATUS);
        setMsgContent(content);
    }

    @Override
    public LorvevelOTAInfo getMsgContent() {
        // Cast back to the type the constructor stored.
        return (LorvevelOTAInfo) super.getMsgContent();
    }
}
