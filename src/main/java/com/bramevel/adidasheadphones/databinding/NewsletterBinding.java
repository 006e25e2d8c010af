/*
 * Concrete binding for the newsletter screen, with no variables or observed fields. The public
 * constructor maps the whole view tree into a 13-slot array and passes each slot, cast to its
 * type, to OptionalGuideNewsletterBinding. Slots 0 and 1 hold the ScrollView root and its
 * ConstraintLayout; they are not in sViewsWithIds and are kept only here. invalidateAll marks the
 * binding dirty and requests a rebind, and executeBindings only clears that mark.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class NewsletterBinding extends OptionalGuideNewsletterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Initialized to -1, then set to 1 by the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    static {
        // Each id's slot number must equal the bindings index cast in the private constructor. For
        // example, newsletterEmail is slot 7 and must be cast to TextInputEditText there.
        sViewsWithIds.put(R.id.featureLayout, 2);
        sViewsWithIds.put(R.id.skipNewsletter, 3);
        sViewsWithIds.put(R.id.newsletterSwitch, 4);
        sViewsWithIds.put(R.id.newsletterLabel, 5);
        sViewsWithIds.put(R.id.newsletterEmailLayout, 6);
        sViewsWithIds.put(R.id.newsletterEmail, 7);
        sViewsWithIds.put(R.id.subscriptionProgress, 8);
        sViewsWithIds.put(R.id.subscribeError, 9);
        sViewsWithIds.put(R.id.frameBottomBarrier, 10);
        sViewsWithIds.put(R.id.emailBackground, 11);
        sViewsWithIds.put(R.id.privacyPolicyText, 12);
    }

    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    private final ConstraintLayout mboundView1;

    public NewsletterBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the highest slot, 12, plus one, because the root takes slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private NewsletterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes views by position in its own order, not in slot order, so the slots
        // appear shuffled here (11, 2, 10, 7, and so on).
        super(bindingComponent, root, 0
                , (android.view.View) bindings[11]
                // the included feature layout is bound only when present
                , bindings[2] != null ? OptionalGuideCommonBinding.bind((View) bindings[2]) : null
                , (androidx.constraintlayout.widget.Barrier) bindings[10], (com.google.android.material.textfield.TextInputEditText) bindings[7]
                , (com.google.android.material.textfield.TextInputLayout) bindings[6], (android.widget.TextView) bindings[5]
                , (androidx.appcompat.widget.SwitchCompat) bindings[4], (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[9]
                , (android.widget.ProgressBar) bindings[8]
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // mboundView1 is not exposed by the superclass; like the root's tag, its tag is cleared
        // once mapping is done.
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int bindingComponentLayoutId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int localFieldId, @Nullable Object variable) {
        // Returns true for any id, although nothing is stored.
        return true;
    }
}
