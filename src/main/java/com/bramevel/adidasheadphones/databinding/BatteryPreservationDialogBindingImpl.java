/*
 * A concrete binding for the battery preservation dialog that holds views only: it has no
 * variables, so running bindings only clears the pending flag. The static viewsWithIds table gives
 * each child with an id a slot in the array that mapBindings fills, with slot 0 as the root. The
 * private constructor hands those slots to the superclass as typed views. invalidateAll,
 * hasPendingBindings and executeBindings share dirtyFlags under the instance lock: they set, test
 * and clear it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class BatteryPreservationDialogBindingImpl extends BatteryPreservationDialogBinding  {

    // IncludedLayouts
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots 1 to 7 of the bindings array. Slot 0 belongs to the root layout, so
     * the array needs 8 entries.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.battery_preservation_dialog_title, 1);
        viewsWithIds.put(R.id.close, 2);
        viewsWithIds.put(R.id.battery_preservation_dialog_subtitle, 3);
        viewsWithIds.put(R.id.bullet1, 4);
        viewsWithIds.put(R.id.bullet2, 5);
        viewsWithIds.put(R.id.bullet3, 6);
        viewsWithIds.put(R.id.bullet4, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Nonzero means a rebind is pending. The constructor resets it to 1 through invalidateAll, and
     * executeBindings sets it to 0.
     */
    private long dirtyFlags = -1L;

    public BatteryPreservationDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 is root slot 0 plus the seven ids in viewsWithIds. A smaller count would
        // leave no room for slot 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }
    private BatteryPreservationDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor, not slot order. Slot 1 (title) comes first,
        // then slot 3 (subtitle), then the four bullets from slots 4 to 7, and slot 2 (close) last
        // as the only ImageView. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared once mapping has placed the root in slot 0.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock makes a flag set on one thread visible to executeBindings on another.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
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
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole job, because there are no expressions to evaluate.
            dirtyFlags = 0x0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
