/*
 * Stand-in for the firmware-storage client (aws-android-sdk-s3, not served): downloads an object
 * (a path-style GET of endpoint/bucket/key) into a file on a worker thread, telling the listener
 * IN_PROGRESS, the bytes as they arrive, then COMPLETED, or an error and FAILED (the file deleted);
 * cancel stops a transfer, whose listener then hears nothing more.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private final AmazonS3Client s3;
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
    }

    /** Returns the transfer's id, the one the listener hears. */
    public int download(String bucket, String key, File file, TransferListener listener) {
        int id = ids.incrementAndGet();
        new Thread(() -> run(id, s3.getResourceUrl(bucket, key), file, listener), "TransferUtility-" + id).start();
        return id;
    }

    /** Stops the transfer: it writes no more and its listener hears nothing further. */
    public boolean cancel(int id) {
        return cancelled.add(id);
    }

    private void run(int id, String url, File file, TransferListener listener) {
        listener.onStateChanged(id, TransferState.IN_PROGRESS);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) > 0) {
                    if (cancelled.contains(id)) throw new IOException("cancelled");
                    out.write(buffer, 0, count);
                    done += count;
                    listener.onProgressChanged(id, done, total > 0 ? total : done);
                }
            }
            listener.onStateChanged(id, TransferState.COMPLETED);
        } catch (IOException e) {
            file.delete();
            if (cancelled.remove(id)) return;
            listener.onError(id, e);
            listener.onStateChanged(id, TransferState.FAILED);
        }
    }
}
