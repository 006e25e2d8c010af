/*
 * The byte helpers (util.ByteUtils) under the name some RACE classes import.
 */
package converter;

public class ByteConverter extends util.ByteUtils {
}
