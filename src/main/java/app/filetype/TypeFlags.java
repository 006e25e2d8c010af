/*
 * Byte constants naming a flag's off (0) and on (1) values.
 */
package app.filetype;

public class TypeFlags
{
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;
}
