/*
 * Writes the sample lines of a two-mic dump to a text file in the app's files folder.
 */
package com.lorvevel.liblogdump.twomicdump;

import com.lorvevel.liblogdump.LogLine;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TwoMicLogWriter {
    private Writer writer;
    private File file;

    public void open(String folder, String fileName) {
        // The folder is placed under the java.io.tmpdir system property; a failed mkdirs makes the
        // FileWriter below throw.
        File dir = new File(System.getProperty("java.io.tmpdir"), folder);
        dir.mkdirs();
        file = new File(dir, fileName);
        try {
            // Opened in append mode, so reopening the same name adds to the old content.
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            // After a failure the writer stays null, so write and close do nothing.
            LorvevelLogger.getInstance().e(e);
        }
    }

    public void write(LogLine line) {
        if (writer == null) return;
        try {
            // No line separator is added; each text must carry its own.
            writer.write(line.text);
        } catch (IOException e) {
            LorvevelLogger.getInstance().e(e);
        }
    }

    public File getFile() {
        // Set even when opening failed.
        return file;
    }

    public void close() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            LorvevelLogger.getInstance().e(e);
        }
        // Nulled even if close threw, so later calls are no-ops.
        writer = null;
    }
}
