/*
 * Holds one queued request: its flow type, used to dispatch it to a control, the message ID that
 * timeout and failure replies copy, the listener that gets the result, and optional parameters.
 * getParams returns the stored map itself and gives null when the three-argument constructor was
 * used.
 */
package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

public class Flow {
    private LorvevelMessageID messageId;
    private LorvevelDeviceListener listener;
    private LorvevelSDK.FLOW_ENUM flowType;
    private HashMap<String, Object> params;

    public Flow(LorvevelSDK.FLOW_ENUM flowType, LorvevelMessageID messageId, LorvevelDeviceListener listener) {
        this.flowType = flowType;
        this.messageId = messageId;
        this.listener = listener;
    }

    public Flow(LorvevelSDK.FLOW_ENUM flowType, LorvevelMessageID messageId, HashMap<String, Object> params, LorvevelDeviceListener listener) {
        this.flowType = flowType;
        this.messageId = messageId;
        this.listener = listener;
        this.params = params;
    }

    public LorvevelSDK.FLOW_ENUM getFlowType() {
        return flowType;
    }

    public LorvevelDeviceListener getListener() {
        return listener;
    }

    public LorvevelMessageID getMessageId() {
        return messageId;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
