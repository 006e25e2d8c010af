/*
 * A views-only binding for the no-devices screen: five text views with ids under a
 * ConstraintLayout root and no variables, so there is nothing to evaluate when bindings run.
 * Construction maps the layout once into a six-slot array, passes the typed slots up to
 * NoDevicesFoundBinding, ties the binding to the root and marks it dirty. The dirty flag is the
 * only mutable state. invalidateAll, hasPendingBindings and executeBindings read and write it
 * under the instance lock.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class NoDevicesBindingImpl extends NoDevicesFoundBinding  {

    // IncludedLayouts
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 1 to 5 are for the children with ids; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.headlineNoDevices, 1);
        viewsWithIds.put(R.id.paragraphNoDevices, 2);
        viewsWithIds.put(R.id.paragraphNoDevicesLocation, 3);
        viewsWithIds.put(R.id.webButton, 4);
        viewsWithIds.put(R.id.tryAgainSearch, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * The flag starts nonzero and is overwritten with 1 by the invalidateAll call in the
     * constructor.
     */
    private long dirtyFlags = -1L;

    public NoDevicesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 6 slots: the root at 0 plus the five mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private NoDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 (tryAgainSearch) is passed before slot 4 (webButton), so the superclass receives
        // them in that order. Any change to the table must be matched in these indexes.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        // This stores the binding on the root view, so a later lookup on that view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction until executeBindings has run once, and again after each
        // invalidateAll.
        synchronized(this) {
            if (dirtyFlags != 0) {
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
    protected void executeBindings() {
        // Clearing is all there is to do, because no variables or expressions are bound.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
