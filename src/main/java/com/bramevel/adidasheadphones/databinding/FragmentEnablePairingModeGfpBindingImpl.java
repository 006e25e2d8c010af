/*
 * Binds fragment_enable_pairing_mode_gfp.xml, the pairing-mode instructions for fast pair: texts,
 * two groups and two buttons, handing its views to FragmentEnablePairingModeGfpBinding. The public
 * constructor collects the views with mapBindings (the root by its layout tag, the others by id)
 * and passes the array to the private one. There are no variables or observed fields, so the only
 * state is the dirty flag.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class FragmentEnablePairingModeGfpBindingImpl extends FragmentEnablePairingModeGfpBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, which is
     * why the constructor asks for 13 slots for twelve ids.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.firstText, 1);
        viewsWithIds.put(R.id.secondText, 2);
        viewsWithIds.put(R.id.thirdText, 3);
        viewsWithIds.put(R.id.fourthText, 4);
        viewsWithIds.put(R.id.fifthText, 5);
        viewsWithIds.put(R.id.contentLayout, 6);
        viewsWithIds.put(R.id.firstButton, 7);
        viewsWithIds.put(R.id.firstLayout, 8);
        viewsWithIds.put(R.id.secondLayout, 9);
        viewsWithIds.put(R.id.secondButton, 10);
        viewsWithIds.put(R.id.sixthText, 11);
        viewsWithIds.put(R.id.seventhText, 12);
    }
    // views
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentEnablePairingModeGfpBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // 13 is the root plus the twelve ids; adding a view id needs a new slot and a larger
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
    }
    private FragmentEnablePairingModeGfpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are positional and follow slots 1 to 12 in order, so each cast must match
        // the view's type in the layout or construction throws ClassCastException; 0 means no
        // observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.Button) bindings[7]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[8]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after the views are mapped, before setRootTag stores this binding
        // on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The flag is already nonzero from its initializer; this sets it to 1 and requests the
        // first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Written under the binding's lock, the same lock hasPendingBindings and
            // executeBindings take, and the rebind is requested outside it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings resets the flag to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // No variable is accepted, so every id is reported as not set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a rebind only clears the flag and
            // hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
