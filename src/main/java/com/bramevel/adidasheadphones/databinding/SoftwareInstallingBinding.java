/*
 * Binds the software-installing screen to an UpdateInstallingBinding. mapBindings fills a six-slot
 * array from the root view: a progress indicator, four text views and the ConstraintLayout root in
 * slot 0. The private constructor passes these in the superclass's order. Dirty state is one bit
 * in mDirtyFlags guarded by the binding's lock. It is set at construction and by invalidateAll,
 * and cleared by executeBindings without any view update.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class SoftwareInstallingBinding extends UpdateInstallingBinding {

    /**
     * There are no includes, so every slot holds a plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The ids are numbered 1 to 5 in layout order, and slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.softwareInstallingHeadline, 1);
        sViewsWithIds.put(R.id.softwareInstallingParagraph, 2);
        sViewsWithIds.put(R.id.softwareInstallingDescription, 3);
        sViewsWithIds.put(R.id.softwareInstallingProgress, 4);
        sViewsWithIds.put(R.id.cancelOta, 5);
    }
    /**
     * The initial -1 keeps the binding pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    /**
     * Six slots: the root and five ids.
     */
    public SoftwareInstallingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private SoftwareInstallingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // cancelOta (slot 5) is the first TextView passed and the progress indicator (slot 4)
        // comes next to last, so a reordered superclass constructor must be matched here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // container is the superclass field from slot 0, and its tag is cleared once it has been
        // found.
        this.container.setTag(null);
        // Links the root view back to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the binding dirty before asking for a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that writes them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The argument is not kept, and the method reports success for any id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags, which ends the pending state.
            mDirtyFlags = 0;
        }
    }
}
