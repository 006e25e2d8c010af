/*
 * The byte helpers (util.ByteUtils) under the name some RACE classes import.
 */
package util;

public class Converter extends util.ByteUtils {
}
