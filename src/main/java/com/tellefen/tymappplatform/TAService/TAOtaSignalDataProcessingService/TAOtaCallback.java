/*
 * Callback contract through which the OTA service reports results: onVersionStatus answers a
 * version check with the device's state and version text, and onProgressStatus reports each
 * upgrade state with progress from 0 to 1.
 */
package com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.TAService.TAService.TAServiceCallback;
import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAErrorDescription;

public interface TAOtaCallback extends TAServiceCallback {
    /**
     * OTA版本检查结果
     *
     * @param device
     * @param status
     * @param value
     * @param err
     */
    void onVersionStatus(TADevice device, TACommonDefinitions.OTAStatusType status, String value, TAErrorDescription err);

    /**
     * OTA升级进度
     *
     * @param device
     * @param status
     * @param value
     * @param err
     */
    void onProgressStatus(TADevice device, TACommonDefinitions.OTAStatusType status, float value, TAErrorDescription err);
}
