/*
 * Extra PEQ UI values read with LoadUiExtDataStage: three 32-bit values, a 16-bit value and a value
 * stored in hundredths.
 */
package com.lorvevel.libpeq.model;

public class UiExtData {
    private int value1;
    private int value2;
    private int value3;
    private short shortValue;
    private int scaledValue;

    public int getValue1() { return value1; }
    public void setValue1(int value1) { this.value1 = value1; }
    public int getValue2() { return value2; }
    public void setValue2(int value2) { this.value2 = value2; }
    public int getValue3() { return value3; }
    public void setValue3(int value3) { this.value3 = value3; }
    public short getShortValue() { return shortValue; }
    public void setShortValue(short shortValue) { this.shortValue = shortValue; }
    public int getScaledValue() { return scaledValue; }
    public void setScaledValue(int scaledValue) { this.scaledValue = scaledValue; }
}
