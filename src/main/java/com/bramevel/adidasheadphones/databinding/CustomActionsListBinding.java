/*
 * Exposes the custom actions RecyclerView of an inflated layout through
 * CustomActionsPagerPageBinding, with no binding expressions to evaluate. mapBindings uses the
 * static ID table to place the root in slot 0 and the list in slot 1, and the private constructor
 * casts them. A single dirty flag under the instance lock records whether executeBindings still
 * has to run.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class CustomActionsListBinding extends CustomActionsPagerPageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only one child ID is mapped, which is why mapBindings is asked for an array of 2.
        sViewsWithIds.put(R.id.custom_actions_list, 1);
    }

    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;
    private long dirtyFlags = -1;

    public CustomActionsListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private CustomActionsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The list is cast without a null check, so a missing custom_actions_list reaches the
        // superclass as null.
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[1]);
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clearing the root's tag removes the marker the binding library read while mapping this
        // view, before setRootTag links the root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
