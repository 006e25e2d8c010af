/*
 * Holds the views of the forget-device dialog layout and passes them to its superclass. The public
 * constructor calls mapBindings, which walks the root view and fills a five-slot array. Slot 0 is
 * the root container, and slots 1 to 4 are the views listed in sViewsWithIds. The private
 * constructor casts those slots, passes them up, tags the root and calls invalidateAll. No
 * variables or observed fields are bound, so a rebind only clears the single dirty bit.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ForgetDeviceDialogBinding extends DialogForgetDeviceBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot numbers must stay
     * below the size 5 given in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.forget_device_dialog_title, 1);
        sViewsWithIds.put(R.id.forget_device_dialog_subtitle, 2);
        sViewsWithIds.put(R.id.buttonForget, 3);
        sViewsWithIds.put(R.id.buttonCancel, 4);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat dialogContainer;

    public ForgetDeviceDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ForgetDeviceDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views go up in reverse slot order after a local field count of 0. Slot 4
        // (buttonCancel) comes first, then slot 3 cast to Button, then slots 2 and 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.dialogContainer = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.dialogContainer.setTag(null);
        // setRootTag stores this binding on the root view, so the binding can later be found from
        // that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. Setting it marks a full rebind as pending until
                // executeBindings runs.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings clears the flags, because
            // invalidateAll leaves bit 0 set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No variables are bound, so nothing is pushed to the views. The only work is clearing the
        // flags under the same lock that invalidateAll uses.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
