/*
 * Binds fragment_update_failed.xml, the firmware-update-failed dialog: title, message and action
 * button, handing its views to FragmentUpdateFailedBinding. The public constructor collects the
 * views with mapBindings (the root by its layout tag, the others by id) and passes the array to
 * the private one. There are no variables or observed fields, so the only state is the dirty flag.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class FragmentUpdateFailedBindingImpl extends FragmentUpdateFailedBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.actionButton, 1);
        viewsWithIds.put(R.id.guideline, 2);
        viewsWithIds.put(R.id.titleText, 3);
        viewsWithIds.put(R.id.messageText, 4);
    }

    public FragmentUpdateFailedBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private FragmentUpdateFailedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.Button) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        return false;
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
    private long mDirtyFlags = 0xffffffffffffffffL;
}
