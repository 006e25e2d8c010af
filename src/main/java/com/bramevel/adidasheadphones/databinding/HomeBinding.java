/*
 * Binds the home activity layout: a CoordinatorLayout root, a FragmentContainerView for hosted
 * fragments and a MaterialToolbar, found by mapBindings into a three-slot array and handed to the
 * ActivityHomeBinding base. There are no variables or observed fields, so the dirty flag only
 * marks whether the binding pass requested at construction has run.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class HomeBinding extends ActivityHomeBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.home_host_fragment, 1);
        viewsWithIds.put(R.id.home_toolbar, 2);
    }

    public HomeBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }
    private HomeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the tagged root; slots 1 and 2 come from viewsWithIds and must match the casts
        // here.
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.fragment.app.FragmentContainerView) bindings[1]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // coordinatorLayout, inherited from the base, has its tag cleared after mapping;
        // setRootTag then links this binding to root.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings clears it.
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
