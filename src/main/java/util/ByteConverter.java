/*
 * The byte helpers (util.ByteUtils) under the name some RACE classes import.
 */
package util;

public class ByteConverter extends util.ByteUtils {
}
