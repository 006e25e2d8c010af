/*
 * The byte helpers (util.ByteUtils) under the name some RACE classes import.
 */
package utils;

public class Converter extends util.ByteUtils {
}
