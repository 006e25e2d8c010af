/*
 * Binds the equalizer-loading layout to an EqLoadingBinding. Five band bars are nested layouts,
 * each wrapped in its own SoundProfileBarBinding, next to a NumberPicker and the ConstraintLayout
 * root. mapBindings fills a seven-slot array, and the private constructor wraps the bar slots and
 * passes everything up in the superclass's order. One dirty bit in mDirtyFlags, guarded by the
 * binding's lock, is set at construction and by invalidateAll. executeBindings clears it without
 * touching the views.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class EqLoadingBindingImpl extends EqLoadingBinding {

    /**
     * There are no include entries, so each bar slot arrives as a plain view and is wrapped in the
     * constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 are the bars from bass to treble, slot 6 is the preset picker and slot 0 is
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.eqBassBar, 1);
        sViewsWithIds.put(R.id.eqLowBar, 2);
        sViewsWithIds.put(R.id.eqMidBar, 3);
        sViewsWithIds.put(R.id.eqUpperBar, 4);
        sViewsWithIds.put(R.id.eqTrebleBar, 5);
        sViewsWithIds.put(R.id.presetPicker, 6);
    }
    /**
     * -1 keeps the binding pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    /**
     * Seven slots: the root, five bars and the picker.
     */
    public EqLoadingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7,
                sIncludes, sViewsWithIds));
    }
    private EqLoadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each bar slot is wrapped only when present, otherwise null is passed. The superclass
        // order puts treble (slot 5) before upper (slot 4), so the two must not be swapped here.
        super(bindingComponent, root, 0
            , bindings[1] != null ? com.bramevel.adidasheadphones.databinding.SoundProfileBarBinding.bind((android.view.View) bindings[1]) : null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , bindings[2] != null ? com.bramevel.adidasheadphones.databinding.SoundProfileBarBinding.bind((android.view.View) bindings[2]) : null
            , bindings[3] != null ? com.bramevel.adidasheadphones.databinding.SoundProfileBarBinding.bind((android.view.View) bindings[3]) : null
            , bindings[5] != null ? com.bramevel.adidasheadphones.databinding.SoundProfileBarBinding.bind((android.view.View) bindings[5]) : null
            , bindings[4] != null ? com.bramevel.adidasheadphones.databinding.SoundProfileBarBinding.bind((android.view.View) bindings[4]) : null
            , (android.widget.NumberPicker) bindings[6]
            );
        // container comes from slot 0 through the superclass, and its tag is cleared after
        // mapping.
        this.container.setTag(null);
        // Registers this binding on the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the one dirty bit under the lock, then requests the rebind outside it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The initial -1 and 0x1 both count as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Always returns true and keeps nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so nothing here ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags, and the nested bar bindings are not rebound from here.
            mDirtyFlags = 0;
        }
    }
}
