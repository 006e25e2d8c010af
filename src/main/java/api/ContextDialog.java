package api;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog bound to the base context it is created with (Sydalio.createContextDialog).
 */
public class ContextDialog extends Dialog {
    public ContextDialog(Context baseContext) {
        super(baseContext);
    }
}
