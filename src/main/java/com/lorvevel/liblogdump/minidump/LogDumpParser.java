/*
 * Writes minidump or offline dump data to a file in the public Documents area and later renames it
 * from values stored in the file's own header. init opens the output once, through MediaStore on
 * Android versions above Q and through a plain file on older ones. write appends to whichever
 * stream was opened, rename reads back the first 256 bytes to build the final name, and close
 * flushes and closes the stream. parse does not write: it takes a packet's 256 payload bytes and
 * hands them to appendRaw and, encoded, to appendEncoded.
 */
package com.lorvevel.liblogdump.minidump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;

import util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogDumpParser extends AbstractLogParser {
     // ================= Properties ================= //
    static final String TAG = "LogDumpParser";

    /**
     * Used only above Q, opened on the MediaStore row held in uri.
     */
    private OutputStream outputStream;

    private File file = null;
    /**
     * Used only on Q and older; opened in append mode, so an existing file of the same name grows.
     */
    private FileOutputStream fileStream = null;

    private Uri uri = null;
    private Context context = null;

    /**
     * Final name chosen by rename; null until then, and returned by getResult.
     */
    private String fileName;

    // ================= Methods ================= //

    private String buildFileName(byte[] header, String deviceName){
        byte[] headerBuffer1 = new byte[48];
        byte[] headerBuffer2 = new byte[48];

        // The header must hold at least 159 bytes; both callers pass a 256-byte buffer.
        System.arraycopy(header, 63, headerBuffer1, 0, 48);
        System.arraycopy(header, 111, headerBuffer2, 0, 48);

        String fromStage1 = new String(headerBuffer1);
        String fromStage2 = new String(headerBuffer2);

        String version_info = fromStage1;
        String time_info = fromStage2.replace("/", "").replace(":", "").replace(" ", "");
        String[] result1 = deviceName.split("_");
        String[] result2 = deviceName.split("\\.");

        return result1[0] + "_" + version_info.trim() + "_" + time_info.trim() + "." + result2[1];
    }

    @Override
    public void init(Context context, String folder, String file) {
        this.context = context;

        try {
            // Above Q a MediaStore row is inserted with the display name and relative path, and
            // its stream becomes outputStream.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                String path = Environment.DIRECTORY_DOCUMENTS + File.separator + "Contoso" + File.separator + "Dump" + File.separator + folder + File.separator;

                ContentResolver resolver = this.context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                outputStream = resolver.openOutputStream(uri);
            } else {
                // On Q and older the directory and file are created directly and fileStream opens
                // in append mode.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Contoso" + File.separator + "Dump" + File.separator + folder + File.separator;
                File dirFile = new File(path);
                if(!dirFile.exists()){
                    dirFile.mkdirs();
                }

                this.file = new File(path, file);
                if (!this.file.exists()) {
                    this.file.createNewFile();
                }
                fileStream = new FileOutputStream(this.file, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getResult() {
        return fileName;
    }

    @Override
    public void write(byte[] data) {
        try {
            // Must take the same branch as init, since only one of the two streams is ever opened.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                if(outputStream == null) return;
                outputStream.write(data);
            } else {
                if (fileStream == null) return;
                fileStream.write(data);
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }

    @Override
    public boolean parse(byte[] data) {
        // Copies the fixed 256-byte payload after the 14-byte header, so a packet must hold at
        // least 270 bytes or arraycopy throws IndexOutOfBoundsException.
        byte[] payloadData = new byte[256];
        System.arraycopy(data, 14, payloadData, 0, 256);
        appendRaw(payloadData);
        byte[] encodeData = ByteUtils.convertLogData(payloadData);
        appendEncoded(encodeData);
        return true;
    }

    @Override
    public void rename(String deviceName, String time) {
        // Reads the header back from what write already stored, so rename must come after the
        // first 256 bytes are written.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            if(uri == null) return;
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                byte[] headerBuff = new byte[256];
                inputStream.read(headerBuff);
                inputStream.close();
                fileName = buildFileName(headerBuff, deviceName);

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // Above Q only the display name changes; the file stays in its original folder.
                context.getContentResolver().update(uri,contentValues, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if(file == null) return;
            // On older Android the file moves into a Dump subfolder named by time, not the folder
            // given to init.
            String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Contoso" + File.separator + "Dump" + File.separator + time + File.separator;

            try{
                byte[] headerBuff = new byte[256];
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bufferedInputStream.read(headerBuff, 0, 256);
                bufferedInputStream.close();
                fileName = buildFileName(headerBuff, deviceName);
                File newFile = new File(pathname, fileName);
                file.renameTo(newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close(){
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                // Only the stream for the current API level is closed; the other one was never
                // opened.
                if(outputStream == null) return;
                outputStream.flush();
                outputStream.close();
            } else {
                if (fileStream == null) return;
                fileStream.flush();
                fileStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e){
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }
}
