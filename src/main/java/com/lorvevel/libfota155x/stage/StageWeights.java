/*
 * How the over-all progress is split between the erase part (stage one) and the write part
 * (stage two) of an update; FotaMgrEx scales each part's own progress into its share.
 */
package com.lorvevel.libfota155x.stage;

public class StageWeights {
    public static int stageOneWeight = 1;
    public static int stageTwoWeight = 9;
}
