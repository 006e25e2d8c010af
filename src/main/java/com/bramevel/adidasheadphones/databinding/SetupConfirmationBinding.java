/*
 * Concrete binding for a confirmation screen: a ConstraintLayout root and three text views, with
 * no bound variables. The public constructor maps the tree into a four-slot array, and the private
 * one passes the text views to the FragmentWelcomeBinding superclass. A one-bit dirty flag makes
 * the first frame after construction or invalidateAll run executeBindings, which only clears the
 * flag.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class SetupConfirmationBinding extends FragmentWelcomeBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout layoutRoot;

    static {
        viewsWithIds.put(R.id.startSetupButton, 1);
        viewsWithIds.put(R.id.confirmationText, 2);
        viewsWithIds.put(R.id.privacyPolicyText, 3);
    }

    public SetupConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includes, viewsWithIds));
    }

    private SetupConfirmationBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Passed as confirmationText, privacyPolicyText, then startSetupButton. If the superclass
        // parameters are reordered, this call must match.
        super(bindingComponent, view, 0, (TextView) objArr[2], (TextView) objArr[3], (TextView) objArr[1]);
        this.mDirtyFlags = -1L;
        this.layoutRoot = (ConstraintLayout) objArr[0];
        // The root's layout tag is cleared before setRootTag ties the view to this binding.
        this.layoutRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
