/*
 * The offline-log status query startOfflineDump sends, the one QueryOfflinelogStatus sends.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.DumpManager;

public class QueryOfflinelogStatus1573Stage extends QueryOfflinelogStatus {
    public QueryOfflinelogStatus1573Stage(DumpManager params) {
        super(params);
    }
}
