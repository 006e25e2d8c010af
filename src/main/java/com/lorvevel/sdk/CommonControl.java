/*
 * Defines the three device reads that connection setup relies on, each queued as a flow whose
 * result reaches the listener, plus access to the underlying common manager.
 */
package com.lorvevel.sdk;

import androidx.annotation.Nullable;

import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;

public interface CommonControl extends LorvevelBaseControl {
    /** Flow API - Begin **/
    void getChipName(@Nullable final LorvevelDeviceListener listener);
    void getNvdmVersion(@Nullable final LorvevelDeviceListener listener);
    void getDeviceType(@Nullable final LorvevelDeviceListener listener);
    /** Flow API - End **/

    LorvevelCommonMgr getCommonMgr();
}
