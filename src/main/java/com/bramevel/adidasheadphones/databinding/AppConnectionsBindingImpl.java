/*
 * Concrete data binding for the layout behind AppConnectionsBinding, with a root ConstraintLayout,
 * a headline, a paragraph and a connections list. The public constructor has
 * ViewDataBinding.mapBindings collect the views into a four-slot array, and the private
 * constructor hands slots 1 to 3 to the superclass. The binding has no variables and no observed
 * fields, so dirtyFlags only records whether a rebind has been requested since the last
 * executeBindings.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public class AppConnectionsBindingImpl extends AppConnectionsBinding  {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @androidx.annotation.Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.headlineAppConnections, 1);
        viewsWithIds.put(R.id.paragraphAppConnections, 2);
        viewsWithIds.put(R.id.connectionsList, 3);
    }
    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Starts at -1, nonzero, so the binding counts as pending even before invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    public AppConnectionsBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
    }
    private AppConnectionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: slot 3 goes to the list parameter, and slots 1 and 2 to the headline
        // and paragraph texts. The 0 means there are no observed local fields.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag after the views are mapped, before setRootTag stores this binding
        // on the root.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Marks the binding dirty and requests a first rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int id, @androidx.annotation.Nullable Object t) {
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Synchronized because hasPendingBindings and executeBindings read and clear the
                // flag and may run on other threads.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings resets the flag to 0.
            if (dirtyFlags != 0) {
                return true;
            }

            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // No observable fields are bound, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a rebind only clears the pending flag.
            dirtyFlags = 0;
        }
    }
}
