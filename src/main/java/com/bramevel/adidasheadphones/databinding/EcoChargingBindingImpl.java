/*
 * Binds a layout whose root ConstraintLayout holds an eco-charging switch and a divider, handing
 * both views to the EcoChargingBinding base. The public constructor collects the views with
 * mapBindings and passes the resulting array to the private one. There are no variables or
 * observed fields, so the only state is the dirty flag: set at construction and by invalidateAll,
 * cleared by executeBindings, read by hasPendingBindings.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class EcoChargingBindingImpl extends EcoChargingBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to their slot in the bindings array; slot 0 is kept for the root layout, which
     * is why mapBindings is asked for 3 slots.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.ecoChargingToggle, 1);
        viewsWithIds.put(R.id.ecoChargingDivider, 2);
    }
    // views
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout layout;

    public EcoChargingBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }
    /**
     * Slots must match viewsWithIds: slot 2 is the divider and slot 1 the SwitchCompat, passed in
     * the base constructor's order rather than slot order; 0 is the count of observed local
     * fields.
     */
    private EcoChargingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            );
        this.layout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings runs.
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
