/*
 * Exposes the pseudo action bar, web view and progress bar of an inflated layout through the
 * fields of OnboardingWebviewFragmentBinding, with no binding expressions to evaluate. The static
 * ID table tells mapBindings which slot of the bindings array each view goes into, and the private
 * constructor casts those slots for the superclass. One dirty flag, guarded by the instance lock,
 * is set by invalidateAll and cleared by executeBindings.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class PseudoActionBarWebviewBinding extends OnboardingWebviewFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 of the bindings array holds the root, so these views take slots 1 to 3 and the
        // array size passed to mapBindings must be 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pseudoActionBar, 1);
        sViewsWithIds.put(R.id.webview, 2);
        sViewsWithIds.put(R.id.webviewProgressBar, 3);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so a pending rebind is reported even before invalidateAll narrows
     * it to one bit.
     */
    private long dirtyFlags = -1;

    public PseudoActionBarWebviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PseudoActionBarWebviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // If the pseudo action bar is not in the view tree, null is passed on instead of an
        // ActionBarSettingsBinding wrapping it.
        super(bindingComponent, root, 0, bindings[1] != null ? ActionBarSettingsBinding.bind((View) bindings[1]) : null, (android.webkit.WebView) bindings[2], (android.widget.ProgressBar) bindings[3]);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
}
