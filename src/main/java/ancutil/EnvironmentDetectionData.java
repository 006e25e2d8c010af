/*
 * An environment detection report: the detection status, the ANC and pass-through gains, and the
 * partner's and the agent's measured values.
 */
package ancutil;

public class EnvironmentDetectionData {
    private final int detectionStatus;
    private final double ancGain;
    private final double passthruGain;
    private final int partnerValue;
    private final int agentValue;

    public EnvironmentDetectionData(int detectionStatus, double ancGain, double passthruGain, int partnerValue, int agentValue) {
        this.detectionStatus = detectionStatus;
        this.ancGain = ancGain;
        this.passthruGain = passthruGain;
        this.partnerValue = partnerValue;
        this.agentValue = agentValue;
    }

    public int getDetectionStatus() { return detectionStatus; }
    public double getAncGain() { return ancGain; }
    public double getPassthruGain() { return passthruGain; }
    public int getPartnerValue() { return partnerValue; }
    public int getAgentValue() { return agentValue; }
}
