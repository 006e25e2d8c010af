/*
 * Concrete binding for the app-connections list item that hands its four views to
 * ListItemAppConnectionsBinding. The public constructor has mapBindings collect the root container
 * and the four id-listed views into a five-slot array. The private constructor casts and forwards
 * them, tags the root and calls invalidateAll. With no variables or observed fields, the dirty
 * flag is the only state. invalidateAll sets it, executeBindings clears it, and hasPendingBindings
 * reads it, all under the same lock.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ListItemAppConnectionsBindingImpl extends ListItemAppConnectionsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives slot numbers 1 to 4 for the listed ids. Slot 0 is reserved for the root, so the array
     * size passed to mapBindings is 5.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_connections_icon, 1);
        sViewsWithIds.put(R.id.app_connections_label, 2);
        sViewsWithIds.put(R.id.app_connections_connectionState, 3);
        sViewsWithIds.put(R.id.app_connections_arrow, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootContainer;

    public ListItemAppConnectionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListItemAppConnectionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go up in the order 4, 3, 1, 2. The arrow and icon are cast to ImageView, and
        // connectionState and label to TextView. A layout view of another type would throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootContainer = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootContainer.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone marks the pending rebind; no other bit is ever set after
                // construction.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, so the all-ones starting value also reports pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing to zero is the whole rebind, since no view value depends on a variable.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
