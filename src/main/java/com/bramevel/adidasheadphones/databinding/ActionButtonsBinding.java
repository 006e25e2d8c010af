/*
 * Concrete binding for the action button settings layout: a ConstraintLayout root with a header
 * TextView, a RadioGroup of four action RadioButtons and two included detail layouts. mapBindings
 * fills nine slots using viewsWithIds. The private constructor casts each slot and passes it to
 * AbGesturesSettingsBinding, wrapping the two includes in their own bindings. Afterwards only a
 * dirty flag is tracked, because the binding declares no variables.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ActionButtonsBinding extends AbGesturesSettingsBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @androidx.annotation.Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    private long dirtyFlags;

    static {
        viewsWithIds.put(R.id.ab_runtastic_detail, 1);
        viewsWithIds.put(R.id.ab_spotify_detail, 2);
        viewsWithIds.put(R.id.actionsHeader, 3);
        viewsWithIds.put(R.id.ab_action_group, 4);
        viewsWithIds.put(R.id.ab_action_default_assistant, 5);
        viewsWithIds.put(R.id.ab_action_spotify, 6);
        viewsWithIds.put(R.id.ab_action_runtastic, 7);
        viewsWithIds.put(R.id.ab_action_none, 8);
    }

    public ActionButtonsBinding(@androidx.annotation.Nullable final DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
    }

    private ActionButtonsBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Argument order follows the superclass, not the slot numbers. Slot 5 is the default
        // assistant button, 4 the group and 8, 7 and 6 the remaining buttons. Slots 1 and 2 are
        // bound as AdidasOptionsBinding and SpotifyOptionsBinding, or null when absent, and slot 3
        // is the header.
        super(bindingComponent, root, 0, (RadioButton) bindings[5], (RadioGroup) bindings[4], (RadioButton) bindings[8], (RadioButton) bindings[7], (RadioButton) bindings[6], (bindings[1] != null) ? AdidasOptionsBinding.bind((View) bindings[1]) : null, (bindings[2] != null) ? SpotifyOptionsBinding.bind((View) bindings[2]) : null, (TextView) bindings[3]);
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) bindings[0];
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
            // Setting the single bit and requesting a rebind makes hasPendingBindings true until
            // executeBindings runs, which only clears the flag.
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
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
