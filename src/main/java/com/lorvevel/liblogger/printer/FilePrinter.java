/*
 * Writes log entries to a file under the shared documents folder, through MediaStore on Android Q
 * and later and through direct file access on older versions. init builds the folder path and file
 * name from the parameter map and opens the matching stream. print then writes through logToFile,
 * and destroy closes whichever stream was opened. The file name is also the printer name, so init
 * should run before addPrinter reads it. A printer given an explicit file_name takes only entries
 * targeted at it, while a default-named printer takes every entry.
 */
package com.lorvevel.liblogger.printer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvevel.liblogger.LogInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class FilePrinter implements IPrinter {
    static final String TAG = "FilePrinter";

    String mFileName;
    String mFolderPath;
    FileOutputStream mFos;
    File mFile;
    boolean mIsDefaultLog;
    private Context mCtx;
    private OutputStream outputStream;

    public FilePrinter(Context ctx){
        mCtx =ctx;
    }

    @Override
    public boolean init(@NonNull HashMap<String, String> parameters){
        // The suffix is an underscore plus the current time as yyyyMMdd_HHmmss, which keeps
        // default file names distinct across sessions.
        String formatTime = "_"+(new SimpleDateFormat("yyyyMMdd_HHmmss")).format(Calendar.getInstance().getTime());
        String defaultFileName = "";
        boolean result = false;
        // This branch computes a default only when no path was set; init(filePath, ...) sets one
        // first. On Q and later the path is relative, as MediaStore's RELATIVE_PATH needs; below Q
        // it is absolute.
        if (mFolderPath == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mFolderPath = Environment.DIRECTORY_DOCUMENTS +
                        File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
            }else{
                mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
            }
        }
        if (parameters.get("folder_name")!=null){
            String folderName = parameters.get("folder_name");
            // The folder name is appended after the trailing separator with none of its own, and
            // the field persists, so a second init appends again.
            mFolderPath +=folderName;
        }
        // An explicit file_name is used exactly as given, with no timestamp or extension, and
        // restricts this printer to targeted entries. Otherwise the name is device_name or a fixed
        // prefix, plus the timestamp and .txt, and the printer accepts all entries.
        if(parameters.get("file_name") !=null){
            defaultFileName =parameters.get("file_name");
            mIsDefaultLog = false;
        }else{
            if (parameters.get("device_name")!=null){
                defaultFileName = parameters.get("device_name")+formatTime+".txt";
            }else{
                defaultFileName = "LorvevelLog"+formatTime+".txt";
            }
            mIsDefaultLog = true;
        }
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = mCtx.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, defaultFileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, mFolderPath);
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                outputStream = resolver.openOutputStream(uri);
            }else{
                File folder = new File(mFolderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                mFile = new File(mFolderPath, defaultFileName);
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                // Opening in append mode keeps earlier content if a file with this name already
                // exists.
                mFos = new FileOutputStream(mFile, true);
            }

            // The name is set only on success. On failure init returns false and the name keeps
            // its earlier value, null on a first call.
            mFileName = defaultFileName;
            result = true;
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.e("Lorvevel-Exception", stringWriter.toString());
        }
        return result;
    }

    @Override
    public boolean init(String filePath, @NonNull HashMap<String, String> parameters){
        mFolderPath = filePath;
        return init(parameters);
    }

    @Override
    public void destroy() {
        try {
            if (mFos != null) {
                mFos.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }catch(Exception e){
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.e("Lorvevel-Exception", stringWriter.toString());
        }
    }

    @Override
    public String getPrinterName(){
        return mFileName;
    }

    /**
     * Picks the stream with the same SDK check init used, so it writes to the stream init opened.
     * A write error is logged and swallowed, and that entry is lost.
     */
    void logToFile(String log) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputStream.write(log.getBytes());
            }else{
                mFos.write(log.getBytes());
            }
        }catch(Exception e){
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.e("Lorvevel-Exception", stringWriter.toString());
        }
    }

    void logToFile(byte[] rawData) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputStream.write(rawData);
            }else{
                mFos.write(rawData);
            }
        }catch(Exception e){
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.e("Lorvevel-Exception", stringWriter.toString());
        }
    }

    @Override
    public void print(@NonNull LogInfo logInfo) {
        // Default-log printers accept every entry; otherwise the entry's target name must be
        // equal to this file name.
        if(mIsDefaultLog || Objects.equals(logInfo.getTargetPrinterName(), mFileName)) {
            String log;
            switch (logInfo.getLogType()) {
                case TEXT: {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HH:mm:ss.SSS");
                    String formatTime = dateFormatter.format(logInfo.getTimeStamp());

                    // Example: tag "BT" and text "on" give a line with the formatted timestamp,
                    // then "--BT:on" and a newline.
                    log = formatTime+"--"+ logInfo.getTag()+":"+logInfo.getText()+"\n";
                    logToFile(log);
                    break;
                }
                case BINARY: {
                    // Binary entries are written byte for byte, with no timestamp, separator or
                    // newline.
                    logToFile(logInfo.getRaw());
                    break;
                }
                case STRUCTED_LOG: {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
                    String formatTime = dateFormatter.format(logInfo.getTimeStamp());

                    // Produces "time = ..., level = ..., tag = ..., text" followed by a newline;
                    // the tag part is left out when the tag is empty.
                    log = "time = "+ formatTime+", "+
                            "level = "+logInfo.getLogLevelText();
                    if (logInfo.getTag().length()>0){
                        log+=", tag = "+logInfo.getTag();
                    }
                    log+=", "+logInfo.getText()+"\n";
                    logToFile(log);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
