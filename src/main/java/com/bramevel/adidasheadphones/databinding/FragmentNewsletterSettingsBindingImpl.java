/*
 * Concrete binding for the newsletter settings layout, with no bound variables. The public
 * constructor maps the inflated tree into a 13-slot array: the root ScrollView at slot 0 and
 * twelve id-tagged views at slots 1 to 12. The private constructor hands those views to the
 * superclass. A single dirty bit then drives the rebind cycle: invalidateAll sets it and requests
 * a rebind, and executeBindings clears it without touching any view.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bramevel.adidasheadphones.R;

public class FragmentNewsletterSettingsBindingImpl extends FragmentNewsletterSettingsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id to its slot in the array built by mapBindings; slot 0 is left for the
     * root.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final ScrollView scrollView;

    static {
        viewsWithIds.put(R.id.newsletterHeadline, 1);
        viewsWithIds.put(R.id.newsletterDescription, 2);
        viewsWithIds.put(R.id.newsletterSwitch, 3);
        viewsWithIds.put(R.id.newsletterLabel, 4);
        viewsWithIds.put(R.id.newsletterEmailLayout, 5);
        viewsWithIds.put(R.id.newsletterEmail, 6);
        viewsWithIds.put(R.id.subscriptionProgress, 7);
        viewsWithIds.put(R.id.subscribeError, 8);
        viewsWithIds.put(R.id.frameBottomBarrier, 9);
        viewsWithIds.put(R.id.emailBackground, 10);
        viewsWithIds.put(R.id.privacyPolicyText, 11);
        viewsWithIds.put(R.id.subscribeButton, 12);
    }

    /**
     * The count 13 must equal the twelve mapped ids plus the root, or the array is too short to
     * hold slot 12.
     */
    public FragmentNewsletterSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 13, includes, viewsWithIds));
    }

    private FragmentNewsletterSettingsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The casts follow the superclass parameter order, not slot order. For example, the
        // emailBackground view, mapped to slot 10, is passed first.
        super(bindingComponent, view, 0, (View) objArr[10], (Barrier) objArr[9], (TextView) objArr[2], (TextInputEditText) objArr[6], (TextInputLayout) objArr[5], (TextView) objArr[1], (TextView) objArr[4], (SwitchCompat) objArr[3], (TextView) objArr[11], (ImageView) objArr[12], (TextView) objArr[8], (ProgressBar) objArr[7]);
        // The invalidateAll call at the end of this constructor overwrites this with 1.
        this.mDirtyFlags = -1L;
        this.scrollView = (ScrollView) objArr[0];
        // Clears the layout tag on the root, after which setRootTag records this binding on the
        // view.
        this.scrollView.setTag(null);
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
