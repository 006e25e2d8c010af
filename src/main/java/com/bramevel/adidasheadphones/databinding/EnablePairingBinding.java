/*
 * Binds the enable-pairing screen. It finds the image, headline, two instruction lines, a failure
 * message, a spinner and a try-again button by id, and passes them with the ConstraintLayout root
 * to EnablePairingModeBinding. No variables are declared, so executeBindings only clears the dirty
 * flag. The constructor maps the tree, clears the root tag, registers on the root and calls
 * invalidateAll to request a first rebind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class EnablePairingBinding extends EnablePairingModeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Seven ids take slots 1 to 7, and slot 0 is the root, so mapBindings below is given an array
     * size of 8.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageViewEnablePairing, 1);
        sViewsWithIds.put(R.id.headlineEnablePairing, 2);
        sViewsWithIds.put(R.id.enablePairingModeL1, 3);
        sViewsWithIds.put(R.id.enablePairingModeL2, 4);
        sViewsWithIds.put(R.id.enablePairingModeFailed, 5);
        sViewsWithIds.put(R.id.enablePairingModeSpinner, 6);
        sViewsWithIds.put(R.id.enablePairingModeTryAgain, 7);
    }

    public EnablePairingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private EnablePairingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are cast and passed in the order of the superclass constructor's parameters
        // (5, 3, 4, 0, 6, 7, 2, 1), so a view whose type differs from its cast fails here with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        // Clears the tag the layout left on the root container, then setRootTag registers this
        // binding.
        this.pairingContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the flag to 1 and requests a rebind. Any nonzero value counts as pending in
                // hasPendingBindings.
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
        // No variables exist, so the id and value are ignored and true is returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The rebind writes nothing to the views. It only resets the flag to 0.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
