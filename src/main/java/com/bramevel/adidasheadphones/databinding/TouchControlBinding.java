/*
 * Binds the touch-control layout, which has no variables. The public constructor maps the root's
 * views into a 3-slot array, hands the divider and toggle to FragmentTouchControlBinding, and marks the
 * binding dirty. invalidateAll sets dirtyFlags and requests a rebind, and executeBindings later
 * only clears the flag, so hasPendingBindings is true only between those two calls.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class TouchControlBinding extends FragmentTouchControlBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 and 2 here must match the bindings[1] and bindings[2] casts in the private
        // constructor; slot 0 holds the root.
        sViewsWithIds.put(R.id.touchControlToggle, 1);
        sViewsWithIds.put(R.id.touchControlDivider, 2);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts at -1, but the constructor's invalidateAll sets it to 1 before the object is handed
     * out.
     */
    private long dirtyFlags = -1L;

    public TouchControlBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private TouchControlBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the divider before the toggle, so bindings[2] is passed first.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[2], (androidx.appcompat.widget.SwitchCompat) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int bindingComponentLayoutId) {
        switch (localFieldId) {
            default:
                // The field count is 0, so no field is observed and no change here ever triggers a
                // rebind.
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int localFieldId, @Nullable Object variable) {
        // Reports every variable id as accepted, although nothing is stored.
        return true;
    }
}
