/*
 * Passes text log entries to a callback supplied by the caller, as "tag:text" plus a newline, and
 * ignores binary and structured entries. Both init overloads and destroy do nothing. The printer
 * name is a fixed literal, so the logger registers a second instance as a duplicate and ignores
 * it.
 */
package com.lorvevel.liblogger.printer;

import androidx.annotation.NonNull;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

public class CallbackPrinter implements IPrinter{
    static final String TAG = "CallbackPrinter";

    private ILogCallback mLogCallback;

    public CallbackPrinter(@NonNull ILogCallback callback){
        mLogCallback = callback;
    }

    @Override
    public boolean init(@NonNull HashMap<String, String> parameters){
        return true;
    }

    @Override
    public boolean init(String filePath, @NonNull HashMap<String, String> parameters){
        return true;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPrinterName(){
        return "CallbackPrinter";
    }

    @Override
    public void print(@NonNull LogInfo logInfo) {
        // Example: an entry with tag "BT" and text "connected" reaches the callback as
        // "BT:connected" followed by a newline.
        switch (logInfo.getLogType()) {
            case TEXT: {
                String text = logInfo.getTag()+":"+logInfo.getText()+"\n";
                mLogCallback.outputLog(text);
                break;
            }
            case BINARY:
            case STRUCTED_LOG:
            default:
                break;
        }
    }

    public interface ILogCallback {
        void outputLog(String text);
    }
}
