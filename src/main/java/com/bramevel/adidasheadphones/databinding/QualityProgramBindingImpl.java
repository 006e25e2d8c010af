/*
 * Binds the quality-program screen to a QualityProgramBinding. It maps an eight-slot array from
 * the root view and wraps the included action bar in its own ActionBarSettingsBinding before
 * passing every view to the superclass. A single dirty bit, held in mDirtyFlags under the
 * binding's lock, is set at construction and when invalidateAll is called. executeBindings clears
 * that bit and touches no view.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class QualityProgramBindingImpl extends QualityProgramBinding {

    /**
     * There are no included-layout entries, so slot 1 comes back as a plain view and is wrapped by
     * hand in the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven ids fill slots 1 to 7, and slot 0 is the ConstraintLayout root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.customActionBar, 1);
        sViewsWithIds.put(R.id.qualityProgramHeadline1, 2);
        sViewsWithIds.put(R.id.qualityProgramParagraph1, 3);
        sViewsWithIds.put(R.id.qualityProgramHeadline2, 4);
        sViewsWithIds.put(R.id.qualityProgramParagraph2, 5);
        sViewsWithIds.put(R.id.qualityProgramAcceptSwitch, 6);
        sViewsWithIds.put(R.id.qualityProgramAcceptLabel, 7);
    }
    /**
     * Starts at -1 so hasPendingBindings is true from the start.
     */
    private long mDirtyFlags = -1L;

    /**
     * 8 slots: the root plus seven ids.
     */
    public QualityProgramBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8,
                sIncludes, sViewsWithIds));
    }
    private QualityProgramBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is bound as an ActionBarSettingsBinding only when mapBindings found it, and null
        // is passed otherwise. The remaining slots follow the superclass's parameter order, for
        // example 7 (the accept label) before 6 (the switch).
        super(bindingComponent, root, 0
            , bindings[1] != null ? com.bramevel.adidasheadphones.databinding.ActionBarSettingsBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // qualityContainer is the superclass field set from slot 0, so it is only valid after
        // super returns. Its tag is cleared after mapping.
        this.qualityContainer.setTag(null);
        // Attaches this binding to the root view so the view can be bound again later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Narrows the flags to the one bit used here, then schedules a rebind outside the
                // lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The variable is ignored and true is always returned.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so every change notice is declined.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole rebind.
            mDirtyFlags = 0;
        }
    }
}
