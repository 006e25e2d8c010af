/*
 * Splits ANC audio dump packets into two PCM files, one for the main microphone and one for a
 * reference or echo-reference channel. parse checks each packet header and opens both files on
 * first use, naming them from the prefix and the timestamp taken in init. It fills gaps in the
 * sequence with filler frames and hands sample bytes to appendRaw and their encoded form to
 * appendEncoded. write later receives combined data and appends its first half to the main-mic
 * file and its second half to the other file. frameCounter carries the expected next sequence
 * number across calls and wraps from 255 to 0.
 */
package com.lorvevel.liblogdump.ancdump;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;

import util.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AncDumpParser extends AbstractLogParser {
    // ================= Properties ================= //
    static final String TAG = "AncDumpParser";

    private OutputStream outputStream;
    private String outputDir;
    private String filePrefix;
    /**
     * Taken once in init, so both files of one session share the same time suffix.
     */
    private String timestamp;

    private File mainMicFile = null;
    private FileOutputStream mainMicStream = null;

    private File refMicFile = null;
    private FileOutputStream refMicStream = null;

    /**
     * Next sequence number expected in data[7]; starts at 0 for every new parser.
     */
    private int frameCounter = 0;

    // ================= Methods ================= //
    @Override
    public void init(Context context, String folder, String prefix) {
        filePrefix = prefix;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        timestamp = sdf.format(Calendar.getInstance().getTime());

        // Only the directory is made here; the files are opened once parse sees the first valid
        // packet.
        outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + "Contoso" + File.separator + "Dump" + File.separator + folder;
        File dirFile = new File(outputDir);
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
    }

    @Override
    public String getResult() {
        // No name is reported for this parser.
        return null;
    }

    @Override
    public void write(byte[] data) {
        // Nothing is written until parse has set up both files.
        if(mainMicStream == null) return;
        if(refMicStream == null) return;

        // The buffer is split into two equal halves; with an odd length the last byte is dropped,
        // e.g. 9 bytes give halves covering indexes 0 to 3 and 4 to 7.
        int step = data.length / 2;

        byte[] mainMic = new byte[step];
        byte[] refMic = new byte[step];

        System.arraycopy(data, 0, mainMic, 0, step);
        System.arraycopy(data, step, refMic, 0, step);

        try {
            mainMicStream.write(mainMic);
            refMicStream.write(refMic);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e){
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }

    // data[7]: packet sequence, data[8]: channels, data[9..12]: sample count,
    // data[13]: second channel type (3: ref mic, 5: echo ref), samples start at data[14]
    @Override
    public boolean parse(byte[] data) {
        if (data == null || data.length < 14) {
            return false;
        }
        int $F8 = data[7] & 0x000000FF;
        byte main_channel = data[8];
        byte[] main_packetLength = new byte[] {data[9], data[10], data[11], data[12]};

        byte mic3Flag = data[13];

        int length = ByteUtils.bytesToInt(main_packetLength);
        // Computed as long so a large sample count cannot overflow int; 100 samples on 2 channels
        // require 400 bytes after the 14-byte header.
        long sampleBytes = (long) length * main_channel * 2;
        // main_channel is a signed byte, so a channel count above 127 reads as negative and is
        // rejected along with a negative sample count.
        if (length < 0 || main_channel < 0 || sampleBytes > data.length - 14) {
            Log.d(TAG, "invalid sample count: " + length);
            return false;
        }
        int totalLength = (int) sampleBytes;

        if (mainMicFile == null) {
            mainMicFile = new File(outputDir, filePrefix + "_MainMic_" + timestamp + ".pcm");
            try {
                if (!mainMicFile.exists()) {
                    mainMicFile.createNewFile();
                }
                mainMicStream = new FileOutputStream(mainMicFile, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(refMicFile == null) {
            // The second file's name depends on data[13] of the first valid packet; later packets
            // cannot change it.
            if(mic3Flag == 0x03){
                refMicFile = new File(outputDir, filePrefix + "_RefMic_" + timestamp + ".pcm");
            }
            if(mic3Flag == 0x05){
                refMicFile = new File(outputDir, filePrefix + "_EchoRef_" + timestamp + ".pcm");
            }

            if (refMicFile != null) {
                try {
                    if (!refMicFile.exists()) {
                        refMicFile.createNewFile();
                    }
                    refMicStream = new FileOutputStream(refMicFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        byte[] samples = new byte[totalLength];

        // Out of sequence: with the counter at 5 and data[7] at 8, missFrame is 3, three filler
        // frames are appended while the counter steps 5 to 8, then the packet's own samples, and
        // one more step leaves it at 9.
        if(frameCounter != $F8) {
            // check missing packet
            int missFrame = 0;
            if(frameCounter > $F8){
                // A counter ahead of the packet is taken as a wrap: counter 250 and data[7] 2 give
                // 256 - 250 + 2 = 8 filler frames.
                missFrame = 256 - frameCounter + $F8;
            } else {
                missFrame = $F8 - frameCounter;
            }

            for (int i=0; i<missFrame; i++){
                // Filler frames are as long as the packet's samples, with each byte pair set to
                // 0xFF then 0x7F.
                for(int j=0; j < totalLength; j += 2){
                    samples[j] = (byte)0xFF;
                    samples[j+1] = (byte)0x7F;
                }

                frameCounter++;
                if (frameCounter > 255){
                    frameCounter = 0;
                }

                appendRaw(samples);
                byte[] encodeData = ByteUtils.convertLogData(samples);
                appendEncoded(encodeData);
            }

            frameCounter++;
            if (frameCounter > 255){
                frameCounter = 0;
            }

            System.arraycopy(data, 14, samples, 0, totalLength);
            appendRaw(samples);
            byte[] encodeData = ByteUtils.convertLogData(samples);
            appendEncoded(encodeData);
        } else {
            // In sequence: the samples after the 14-byte header are copied and the counter
            // advances, wrapping 255 to 0.
            System.arraycopy(data, 14, samples, 0, totalLength);
            frameCounter++;
            if (frameCounter > 255){
                frameCounter = 0;
            }

            appendRaw(samples);
            byte[] encodeData = ByteUtils.convertLogData(samples);
            appendEncoded(encodeData);
        }

        return true;
    }

    @Override
    public void rename(String deviceName, String time) {
    }

    @Override
    public void close(){
        try {
            if (mainMicStream != null) mainMicStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mainMicStream = null;
        try {
            if (refMicStream != null) refMicStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        refMicStream = null;
    }
}
