package api;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog builder bound to a base context (Sydalio.createContextDialog); its texts go through the
 * Sydalio wrappers at the call sites.
 */
public class ContextDialog extends AlertDialog.Builder {
    public ContextDialog(Context baseContext) {
        super(baseContext);
    }
}
