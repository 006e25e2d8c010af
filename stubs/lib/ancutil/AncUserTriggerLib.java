/*
 * Stands in for the vendor's ANC user-trigger tuning library (a native library configured by a
 * ut_para.txt parameter file). This replacement reads the parameter file's "version=" and
 * "thresholds=" (ascending measured levels) lines; the filter is 1 plus the number of thresholds at
 * or below the measured level, the offset is the level's distance from the first threshold, and
 * the 0xBC coefficient bytes are a ramp scaled by filter and level.
 */
package ancutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AncUserTriggerLib {
    public static final int OFF_FILTER = 0;
    public static final int SUPPORTED_VERSION = 1;
    public static String initErrorDetail = "";

    private static int[] thresholds = new int[0];
    private static int fileVersion = -1;
    private static boolean parameterError;

    /** The input folder must hold ut_para.txt and the output folder must be writable. */
    public static boolean validatePaths(String inputPath, String outputPath) {
        File parameters = new File(inputPath == null ? "" : inputPath, "ut_para.txt");
        if (!parameters.isFile()) {
            initErrorDetail = "no ut_para.txt in " + inputPath;
            return false;
        }
        if (outputPath == null || !new File(outputPath).isDirectory() || !new File(outputPath).canWrite()) {
            initErrorDetail = "output path " + outputPath + " is not writable";
            return false;
        }
        readParameters(parameters);
        return true;
    }

    public static int libVersion() {
        return SUPPORTED_VERSION;
    }

    /** 0 when the parameters were read, 1 on a parameter error, 2 on another file version. */
    public static int checkFileStatus() {
        if (parameterError) {
            return 1;
        }
        return fileVersion == SUPPORTED_VERSION ? 0 : 2;
    }

    public static int selectFilter(int level) {
        int filter = 1;
        for (int threshold : thresholds) {
            if (level >= threshold) {
                filter++;
            }
        }
        return filter;
    }

    public static int offset(int level) {
        return thresholds.length == 0 ? 0 : level - thresholds[0];
    }

    public static byte[] coefficients(int filter, int level) {
        byte[] data = new byte[0xBC];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (filter * (i + 1) + level);
        }
        return data;
    }

    private static void readParameters(File file) {
        parameterError = false;
        fileVersion = -1;
        thresholds = new int[0];
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] pair = line.trim().split("=", 2);
                if (pair[0].equals("version")) {
                    fileVersion = Integer.parseInt(pair[1].trim());
                } else if (pair[0].equals("thresholds")) {
                    String[] values = pair[1].split(",");
                    thresholds = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        thresholds[i] = Integer.parseInt(values[i].trim());
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            parameterError = true;
        }
    }
}
