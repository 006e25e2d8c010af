/*
 * Binds one custom-action list row. The constructor collects the row's six views into an array
 * using the id table and hands them to the parent binding in the parent's argument order. It then
 * tags the root so the binding can be found again from its view. The layout binds no variables, so
 * the dirty flag only records whether a rebind is pending, and executeBindings just clears it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ActionItemBindingImpl extends ListItemCustomActionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root
        // layout, which needs no id, so these slots run from 1 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.smallActionIcon, 1);
        sViewsWithIds.put(R.id.actionHeader, 2);
        sViewsWithIds.put(R.id.actionName, 3);
        sViewsWithIds.put(R.id.actionChevron, 4);
        sViewsWithIds.put(R.id.actionItemDivider, 5);
    }

    public ActionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 is the root plus the five ids above, and it must change whenever the table
        // does.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order; slot 4 goes first, as
        // an ImageView. A cast that does not match the inflated view fails here with a
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // There is only one flag bit, so 0x1 means "everything needs rebinding". It
                // replaces the all-ones starting value on the first call from the constructor.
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
        return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing reads values here. Clearing the flag under the lock makes hasPendingBindings
            // return false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
