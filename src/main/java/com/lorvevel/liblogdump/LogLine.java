/*
 * One line of a dump log: its kind and its text.
 */
package com.lorvevel.liblogdump;

public class LogLine {
    public int type;
    public String text;
}
