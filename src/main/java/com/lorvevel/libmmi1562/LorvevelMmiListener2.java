/*
 * Told how a list run through MmiDevice.queueStageList ended when it stops or times out.
 */
package com.lorvevel.libmmi1562;

public interface LorvevelMmiListener2 {
    void onStopped(String stageName);

    void onRspTimeout(String stageName);
}
