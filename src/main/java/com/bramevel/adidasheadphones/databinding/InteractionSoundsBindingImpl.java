/*
 * Concrete binding for the interaction sounds layout that declares no variables; it only wires up
 * the root LinearLayout and two included toggle layouts, each wrapped in its own binding.
 * mapBindings fills a three-slot array: slot 0 is the root, and slots 1 and 2 are the views whose
 * ids are registered in viewsWithIds. The dirty flag is raised by the constructor and
 * invalidateAll and cleared by executeBindings, which has nothing to write.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class InteractionSoundsBindingImpl extends InteractionSoundsBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @androidx.annotation.Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.interactionSoundsSingleToggle, 1);
        viewsWithIds.put(R.id.interactionSoundsMultiToggle, 2);
    }

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    private long dirtyFlags;

    public InteractionSoundsBindingImpl(@androidx.annotation.Nullable final DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private InteractionSoundsBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Each included view is bound on its own. If mapBindings found no view for a slot, the
        // matching binding is passed as null rather than failing.
        super(bindingComponent, root, 0, bindings[2] != null ? InteractionSoundMultiToggleBinding.bind((View) bindings[2]) : null, bindings[1] != null ? InteractionSoundSingleToggleBinding.bind((View) bindings[1]) : null);
        this.dirtyFlags = -1L;
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields are tracked, so a change notification never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @androidx.annotation.Nullable final Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
