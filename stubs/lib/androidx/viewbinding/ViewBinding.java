/*
 * Stands in for androidx.viewbinding.ViewBinding (the view binding runtime is in no served
 * artifact): the type every generated binding implements.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
