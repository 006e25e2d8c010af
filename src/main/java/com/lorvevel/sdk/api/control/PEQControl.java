/*
 * Declares the parametric EQ calls: read all settings or the running one, or write, reset or
 * replace a setting by id, with each result reported to the listener. getLorvevelPeqMgr exposes the
 * underlying manager.
 */
package com.lorvevel.sdk.api.control;

import androidx.annotation.Nullable;

import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;

public interface PEQControl extends LorvevelBaseControl {

    LorvevelPeqMgr getLorvevelPeqMgr();

    void getAllEQSettings(@Nullable LorvevelDeviceListener listener);

    void getRunningEQSetting(@Nullable LorvevelDeviceListener listener);

    void setEQSetting(int id, LorvevelEQPayload eqPayload, boolean needAck, @Nullable LorvevelDeviceListener listener);

    void resetEQSetting(int eqId, @Nullable LorvevelDeviceListener listener);

    void replaceEQSetting(int fromEQId, int toEQId, @Nullable LorvevelDeviceListener listener);

    /**
     * Bounds for user-entered gain, symmetric around zero, so a cut can be as deep as a boost is
     * high.
     */
    class UserInputConstraint {
        public final static int GAIN_MAX = 12;
        public final static int GAIN_MIN = -12;
    }
}
