/*
 * What every control offers: listeners that hear every result and change of every control.
 */
package com.lorvevel.sdk.api.control;

public interface LorvevelBaseControl {
    void registerGlobalListener(LorvevelDeviceListener listener);

    void unregisterGlobalListener(LorvevelDeviceListener listener);
}
