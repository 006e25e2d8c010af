/*
 * The OTA service's operations on a device: check its OTA state and version, start and stop an
 * update, read and write the OtaWrite property.
 */
package com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;

import java.io.File;

public interface TAOtaServiceInterface {
    void checkStatus(TADevice device);

    void readOtaProperty(TADevice device);

    void start(TADevice device, File file, String version);

    void writeOtaProperty(TADevice device);

    void stop(TADevice device);
}
