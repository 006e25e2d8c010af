/*
 * Binds the settings screen's CoordinatorLayout root, fragment container and toolbar. The
 * constructor maps them by id once, hands them to the superclass fields and attaches itself to the
 * root view. With no variables or observed fields, the dirty-flag methods only track whether a
 * rebind is pending, and executeBindings just clears them.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class SettingsBindingImpl extends SettingsBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includes = null;
        // Slots 1 and 2 go to the fragment container and the toolbar, and slot 0 is the root; that
        // is why mapBindings below gets size 3.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.settings_host_fragment, 1);
        viewsWithIds.put(R.id.settings_toolbar, 2);
    }

    private long mDirtyFlags = -1L;

    public SettingsBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.fragment.app.FragmentContainerView) bindings[1]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // Here root is the CoordinatorLayout field from slot 0. Its tag is cleared before
        // setRootTag stores this binding on the root view that was passed in.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
            // Accepts every id and stores nothing, since the layout has no variables.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
}
