package com.lorvevel.libfota1562.constant;

/** The queried FOTA state and version of one device. */
public class FotaSingleInfo {
    public String state;
    public String version;
    public int retryType;
    public String projectName;
    public String fotaVersion;
    public String buildDate;
}
