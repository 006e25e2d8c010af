package com.lorvevel.libfota1562.constant;

/** The queried FOTA states and versions of agent and partner. */
public class FotaDualInfo {
    public String agentState;
    public String partnerState;
    public String agentVersion;
    public String partnerVersion;
    public int agentRetryType;
    public int partnerRetryType;
    public String agentProjectName;
    public String agentFotaVersion;
    public String agentBuildDate;
    public String partnerProjectName;
    public String partnerFotaVersion;
    public String partnerBuildDate;
}
