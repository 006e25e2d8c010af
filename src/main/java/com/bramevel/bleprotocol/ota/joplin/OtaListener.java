/*
 * A callback interface that gives the OTA service's version and progress callbacks empty default
 * bodies, so an implementer overrides only what it needs.
 */
package com.bramevel.bleprotocol.ota.joplin;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService.TAOtaCallback;
import com.tellefen.tymappplatform.utils.TACommonDefinitions.OTAStatusType;
import com.tellefen.tymappplatform.utils.TAErrorDescription;

public interface OtaListener extends TAOtaCallback {
    /**
     * Version reports are dropped by default; OtaUpdateManager leaves this one as is and reacts
     * only to progress.
     */
    @Override
    default void onVersionStatus(TADevice tadevice, OTAStatusType otastatustype, String s, TAErrorDescription taerrordescription) {

    }

    @Override
    default void onProgressStatus(TADevice tadevice, OTAStatusType otastatustype, float v, TAErrorDescription taerrordescription) {

    }
}
