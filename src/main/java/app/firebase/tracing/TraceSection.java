/*
 * Marks a named section in the system trace (android.os.Trace); each begin is closed by end.
 */
package app.firebase.tracing;

import android.os.Trace;

final class TraceSection {
    private TraceSection() {
    }

    static void begin(String name) {
        Trace.beginSection(name);
    }

    static void end() {
        Trace.endSection();
    }
}
