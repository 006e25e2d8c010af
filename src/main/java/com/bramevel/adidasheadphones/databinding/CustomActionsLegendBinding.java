/*
 * Binds the custom actions legend layout as a CustomActionsPagerBinding. The constructor resolves
 * five slots, passes the root container, tab layout, legend header, legend pager and divider to
 * the superclass, and schedules a bind. There are no variables or observed fields, so
 * executeBindings only clears the dirty flag.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class CustomActionsLegendBinding extends CustomActionsPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tab_layout_divider, 1);
        sViewsWithIds.put(R.id.custom_actions_tab_layout, 2);
        sViewsWithIds.put(R.id.legend_header, 3);
        sViewsWithIds.put(R.id.legend_pager, 4);
    }

    public CustomActionsLegendBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CustomActionsLegendBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: the divider in slot 1
        // is passed last, after slots 2, 3 and 4.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.google.android.material.tabs.TabLayout) bindings[2]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
                , (androidx.viewpager2.widget.ViewPager2) bindings[4]
                , (android.view.View) bindings[1]
        );
        // initialize components
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and requests the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored for any id, and the call reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // This is the whole bind pass; afterwards hasPendingBindings returns false until
        // invalidateAll runs again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
