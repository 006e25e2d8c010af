/*
 * The byte list OnlineLogParser declares for its buffered log bytes.
 */
package com.lorvevel.liblogdump.onlinedump;

import java.util.ArrayList;

public class LoggerList<T> extends ArrayList<T> {
}
