/*
 * Contract for starting logging, receiving LogInfo, clearing the log and exporting it to a File.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.LogInfo;

import java.io.File;

public interface LogController {
    void clearLog();

    void exportLog(File file);

    void onLogInfo(LogInfo logInfo);

    void startLogging();
}
