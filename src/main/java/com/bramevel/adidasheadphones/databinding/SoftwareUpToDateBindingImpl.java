/*
 * Binds the software-up-to-date screen to its views. The constructor finds the views once by id,
 * fills the superclass fields (including the bound included item) and attaches itself to the root.
 * After that, the dirty-flag methods decide whether a rebind is pending. There are no variables or
 * observed fields, so executeBindings only clears the flags.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class SoftwareUpToDateBindingImpl extends UpdateCompleteBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includes = null;
        // Each id maps to its slot in the array mapBindings returns, and slot 0 is left for the
        // root. Three ids plus the root give the size 4 passed below.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.softwareUpToDateFirmwareVersion, 1);
        viewsWithIds.put(R.id.softwareUpToDateHeadline, 2);
        viewsWithIds.put(R.id.softwareUpToDateParagraph, 3);
    }

    /**
     * All bits start set so the binding counts as pending before its first pass. invalidateAll
     * narrows this to one bit and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public SoftwareUpToDateBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private SoftwareUpToDateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            // the included layout is bound only when it was found
            , bindings[1] != null ? com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        // Stores this binding on the root view after the root layout's own tag has been cleared,
        // so a later lookup of that view finds this instance.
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
        // Only schedules the pass; the flag set just above keeps hasPendingBindings true until
        // executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
}
