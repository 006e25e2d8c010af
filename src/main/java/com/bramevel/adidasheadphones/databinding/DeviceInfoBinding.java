/*
 * Binds the about-this-device settings layout. It finds four included item layouts by id, wraps
 * each one in an AboutThisDeviceItemBinding, and passes them to AboutThisDeviceSettingsBinding
 * together with the LinearLayout root. No variables are declared, so a rebind only clears the
 * dirty flag. The constructor maps the tree once, clears the root's tag, registers on the root and
 * requests a first rebind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class DeviceInfoBinding extends AboutThisDeviceSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four ids take slots 1 to 4, and slot 0 is the root, which gives the array size of 5 used
     * by mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.deviceNameItem, 1);
        sViewsWithIds.put(R.id.serialNumberItem, 2);
        sViewsWithIds.put(R.id.modelNameItem, 3);
        sViewsWithIds.put(R.id.firmwareVersionItem, 4);
    }

    public DeviceInfoBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DeviceInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each included slot is wrapped by AboutThisDeviceItemBinding.bind, and an empty slot
        // gives a null field instead of an exception. The slots follow the order of the superclass
        // constructor's parameters (1, 4, 3, 2), not index order.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , bindings[1] != null ? AboutThisDeviceItemBinding.bind((android.view.View) bindings[1]) : null
            , bindings[4] != null ? AboutThisDeviceItemBinding.bind((android.view.View) bindings[4]) : null
            , bindings[3] != null ? AboutThisDeviceItemBinding.bind((android.view.View) bindings[3]) : null
            , bindings[2] != null ? AboutThisDeviceItemBinding.bind((android.view.View) bindings[2]) : null
            );
        // Clears the root's layout tag before setRootTag links this binding to root.
        this.settingsContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a rebind is pending. The field starts at -1, and this
                // sets it to 1.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables to store, so every id is reported as accepted.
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
            // Nothing is written to the views. Resetting the flag to 0 ends the pending state
            // reported by hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
