/*
 * The headset's devices (agent, partner) with what is known of them, as a message.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

public class LorvevelDeviceInfoMsg extends LorvevelBaseMsg {
    public LorvevelDeviceInfoMsg(java.util.List<com.lorvevel.sdk.api.device.LorvevelDevice> content) {
        setMessageId(LorvevelMessageID.DEVICE_INFO);
        setMsgContent(content);
    }

    @Override
    public java.util.List<com.lorvevel.sdk.api.device.LorvevelDevice> getMsgContent() {
        return (java.util.List<com.lorvevel.sdk.api.device.LorvevelDevice>) super.getMsgContent();
    }
}
