/*
 * A log sink the LorvevelLogger print thread hands every queued entry to. The logger tells
 * printers apart by getPrinterName.
 */
package com.lorvevel.liblogger.printer;

import androidx.annotation.NonNull;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

public interface IPrinter {
    boolean init(@NonNull HashMap<String, String> parameters);

    boolean init(String filePath, @NonNull HashMap<String, String> parameters);

    void destroy();

    String getPrinterName();

    void print(@NonNull LogInfo logInfo);
}
