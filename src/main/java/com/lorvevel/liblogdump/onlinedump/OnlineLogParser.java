/*
 * Writes a live log stream from a device to a per-device Dump folder under the public Documents
 * directory, and decodes log packets as they arrive. open picks the output by API level: on
 * Android Q and later it is a MediaStore entry written through documentStream, and before that it
 * is an appended file written through fileStream. writeData and close make the same API check to
 * pick the stream. handlePacket checks each packet, forwards it whole to onRawData, and for two
 * event codes strips the header and hands the decoded log to onLogData through processPayload.
 * open must run before writeData or close.
 */
package com.lorvevel.liblogdump.onlinedump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.ByteUtils;

public class OnlineLogParser extends AbstractLogParser {
    static final  String TAG = "OnlineLogParser";
    /**
     * Output on API Q and later; it stays null until open succeeds on that path.
     */
    private OutputStream documentStream;
    private LoggerList<Byte> byteBuffer = null;
    /**
     * Bytes skipped at the start of each payload before log conversion.
     */
    private int headerLength = 10;
    private File logFile = null;
    private FileOutputStream fileStream = null;
    @Override
    public void init(Context context, String deviceName, String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Relative path inside the shared Documents collection, with one folder per device
                // name.
                String path = Environment.DIRECTORY_DOCUMENTS+ File.separator+"Lorvevel"+File.separator+"Dump" +File.separator+deviceName+File.separator;
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                documentStream = resolver.openOutputStream(uri);
            } else {
                String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Lorvevel"+File.separator+"Dump" +File.separator+deviceName+File.separator;
                File dir = new File(baseDir);
                if (!dir.exists()) dir.mkdirs();

                logFile = new File(baseDir, fileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Opened in append mode, so reopening the same file name adds to the existing log
                // instead of truncating it.
                fileStream = new FileOutputStream(logFile, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getResult() {
        return null;
    }

    @Override
    public void write(byte[] data) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Data written before a successful open is dropped without an error.
                if (documentStream == null) return;
                documentStream.write(data);
            } else {
                if (fileStream == null) return;
                fileStream.write(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " +e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " +e.getMessage());
        }
    }

    @Override
    public boolean parse(byte[] data) {
        if (data == null || data.length < 6) {
            Log.d(TAG, "handlePacket: packet too short");
            return false;
        }
        // Payload length is the 16-bit value built from bytes 3 and 2, minus 2. For example, 12
        // gives 10, so the packet must hold at least 16 bytes and the payload is bytes 6 to 15.
        int dataLen = ByteUtils.toUnsignedShort(data[3], data[2]) - 2;
        // Rejects lengths that would read past the array, which also bounds the arraycopy below.
        if (dataLen < 0 || dataLen > data.length - 6) {
            Log.d(TAG, "handlePacket: invalid length " + dataLen);
            return false;
        }
        byte[] payload = new byte[dataLen];
        System.arraycopy(data, 6, payload, 0, payload.length); // Extract payload data
        // Every packet that passes the length checks goes to onRawData whole, header included,
        // whatever its event.
        appendRaw(data);
        byte eventByte = data[4];
        // Only event 16 or 64 with byte 5 equal to 15 is decoded as log content; other valid
        // packets are still accepted.
        if ((eventByte == 16 && data[5] == 15) || (eventByte == 64 && data[5] == 15)) {
            processPayload(payload);
            return true;
        }
        return true;
    }

    @Override
    public void rename(String key, String val) {

    }

    @Override
    public void close() {
        try {
            // Repeats open's API check so that the stream that was opened is the one flushed and
            // closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (documentStream == null) return;
                documentStream.flush();
                documentStream.close();
            } else {
                if (fileStream == null) return;
                fileStream.flush();
                fileStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " +e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " +e.getMessage());
        }
    }

    // Strips the header from the payload and passes the converted log data on
    public synchronized void processPayload(byte[] payload){
        // Payloads shorter than headerLength are dropped, and a payload of exactly headerLength
        // yields an empty log; synchronized lets only one caller convert and forward at a time.
        if (payload == null || payload.length < headerLength) {
            Log.d(TAG, "processPayload: payload too short");
            return;
        }
        // For example, a 25-byte payload leaves 15 bytes of log data after the 10-byte header.
        final byte[] finalData = new byte[payload.length - headerLength];
        System.arraycopy(payload, headerLength, finalData, 0, finalData.length);
        byte[] logData = ByteUtils.convertLogData(finalData);
        appendEncoded(logData);
    }
}
