/*
 * Concrete binding for the custom-actions layout: a description text and a RecyclerView inside a
 * ConstraintLayout, with no bound variables. mapBindings returns three slots with the root first,
 * and the private constructor passes them to CustomActionsBinding, whose container field holds the
 * root. invalidateAll sets mDirtyFlags to 1, and executeBindings resets it to 0 without changing
 * any view.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public class ActionsBinding extends CustomActionsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * ca_description takes slot 1 and actionsList takes slot 2.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        viewsWithIds.put(R.id.ca_description, 1);
        viewsWithIds.put(R.id.actionsList, 2);
    }

    public ActionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, includes, viewsWithIds));
    }

    private ActionsBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The RecyclerView from slot 2 precedes the description from slot 1, matching the
        // superclass parameters.
        super(bindingComponent, view, 0, (RecyclerView) objArr[2], (TextView) objArr[1], (ConstraintLayout) objArr[0]);
        this.mDirtyFlags = -1L;
        // container is the root from slot 0, assigned by super. Its layout tag is cleared before
        // setRootTag binds the view to this object.
        this.container.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
