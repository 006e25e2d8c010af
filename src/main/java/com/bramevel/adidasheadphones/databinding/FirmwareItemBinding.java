/*
 * Binds one main-settings list row to a ListItemMainSettingsBinding. It maps the row's root, a
 * name label, two images and a divider into a five-slot array, then passes them up in the
 * superclass's order. mDirtyFlags holds a single dirty bit under the binding's lock. It is set at
 * construction and by invalidateAll, and executeBindings clears it without writing to any view.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class FirmwareItemBinding extends ListItemMainSettingsBinding {

    /**
     * There are no included layouts in this row.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four ids take slots 1 to 4, and slot 0 is the row's root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name, 1);
        sViewsWithIds.put(R.id.firmwareIndicator, 2);
        sViewsWithIds.put(R.id.chevron_right, 3);
        sViewsWithIds.put(R.id.item_divider, 4);
    }
    /**
     * -1 makes the row count as pending from construction.
     */
    private long mDirtyFlags = -1L;

    /**
     * Five slots: the root plus four ids.
     */
    public FirmwareItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }
    private FirmwareItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root (slot 0) is passed first, then chevron_right (3) before firmwareIndicator (2),
        // both as ImageViews.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // rootLayout is assigned in the superclass from slot 0, and its tag is cleared after
        // mapping.
        this.rootLayout.setTag(null);
        // Stores the binding on the root so binding the row's view again returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero, whether the initial -1 or 0x1, means a rebind is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variable is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags completes the rebind.
            mDirtyFlags = 0;
        }
    }
}
