/*
 * Receives the results of device requests (onRead) and changes the headset reports (onChanged).
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public interface LorvevelDeviceListener {
    void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg msg);

    void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg msg);
}
