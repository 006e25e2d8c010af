/*
 * Binds the previous-devices modal layout to a ModalPreviouslyUsedBinding. The public constructor
 * has mapBindings walk the root view into a five-slot array, using sViewsWithIds to choose each
 * view's slot. The private constructor then passes those views up in the superclass's parameter
 * order. mDirtyFlags tracks pending work under the binding's own lock. Construction marks it dirty
 * and requests a rebind, and executeBindings only clears it, because nothing is bound to any view
 * here.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class PreviousDevicesBinding extends ModalPreviouslyUsedBinding  {

    /**
     * There are no included layouts, so mapBindings has no nested binding to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is taken by the root layout,
        // so the four ids use slots 1 to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.previousDevicesListHeader, 1);
        sViewsWithIds.put(R.id.closePreviousDevicesList, 2);
        sViewsWithIds.put(R.id.previousDevices, 3);
        sViewsWithIds.put(R.id.addNewDevice, 4);
    }
    /**
     * Starts as -1, with every bit set, so the binding reads as pending even before invalidateAll
     * narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * The 5 is the array size: the root plus the four mapped ids.
     */
    public PreviousDevicesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }
    private PreviousDevicesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views go up in the superclass's order, not slot order: slot 4 (addNewDevice) is passed
        // first and slot 1 (the header) last.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root layout's tag once mapping has located it.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so a later bind on that view finds it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the single dirty bit under the lock so it cannot race with executeBindings clearing
        // it.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Nothing is stored, and any id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the dirty bits, which makes hasPendingBindings return false until the next
        // invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
