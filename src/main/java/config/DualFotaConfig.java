/*
 * Settings of an agent + partner 155x update: the battery level below which it stops, and the stage
 * limit and offset RaceFotaManager hands to the stages.
 */
package config;

public class DualFotaConfig {
    public int batteryThreshold;
    public int stageLimit;
    public int stageOffset;
    public int stageValue;
}
