/*
 * Binds the software update screen: mapBindings fills a ten-slot array from the tagged root and
 * the ids in viewsWithIds, and the private constructor casts each slot and passes it to the
 * UpdateCheckBinding base. The firmware version slot is wrapped in its own
 * AboutThisDeviceItemBinding. There are no variables or observed fields, so the dirty flag only
 * records whether the binding pass requested at construction or by invalidateAll has run.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class SoftwareUpdateBinding extends UpdateCheckBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slot numbers here must stay in step with the casts below; slot 0 is the root and is not
     * listed.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.softwareUpToDateFirmwareVersion, 1);
        viewsWithIds.put(R.id.softwareUpdateLoading, 2);
        viewsWithIds.put(R.id.softwareUpdateTitle, 3);
        viewsWithIds.put(R.id.softwareUpdateParagraph, 4);
        viewsWithIds.put(R.id.softwareUpToDateDivider, 5);
        viewsWithIds.put(R.id.softwareAvailable, 6);
        viewsWithIds.put(R.id.batteryWarningParagraph, 7);
        viewsWithIds.put(R.id.softwareAvailableInstall, 8);
        viewsWithIds.put(R.id.softwareUpdateInternetWarning, 9);
    }

    public SoftwareUpdateBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, viewsWithIds));
    }
    private SoftwareUpdateBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 7, the
        // battery warning, comes first and slot 0 second. Slot 1 is bound only if mapBindings
        // found a view there; otherwise null is passed.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
            , (android.widget.Button) bindings[8]
            , (android.view.View) bindings[5]
            , bindings[1] != null ? com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // softwareUpdateRoot is inherited from the base; its tag is cleared after mapping, and
        // setRootTag then links this binding to root.
        this.softwareUpdateRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; any nonzero value makes hasPendingBindings true until
                // executeBindings clears it.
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
