/*
 * Concrete binding for the main-settings help layout, whose LinearLayout root includes the
 * list-item layout three times. mapBindings returns four slots, the root and the three included
 * bindings. The private constructor registers each child so that its changes and rebinds flow
 * through this parent. mDirtyFlags uses bit 1 for item one, 2 for item two, 4 for item three and 8
 * for this binding itself. onFieldChange sets a child's bit, and executeBindings clears all bits
 * and then runs each child's pending bindings.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.bramevel.adidasheadphones.R;

public class HelpMainSettingsBindingImpl extends HelpMainSettingsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    /**
     * There are no plain id-tagged views; every non-root slot is an include.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    private long mDirtyFlags;

    static {
        // The root layout includes list_item_main_settings three times, at binding indexes 1 to 3.
        ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        includes = includedLayouts;
        includedLayouts.setIncludes(0, new String[]{"list_item_main_settings", "list_item_main_settings", "list_item_main_settings"}, new int[]{1, 2, 3}, new int[]{R.layout.list_item_main_settings, R.layout.list_item_main_settings, R.layout.list_item_main_settings});
    }

    public HelpMainSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includes, viewsWithIds));
    }

    private HelpMainSettingsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 3 reserves three observed local fields, ids 0 to 2. Slot 3 becomes itemOne, slot 2
        // itemTwo and slot 1 itemThree, because the superclass takes item one, item two,
        // container, item three.
        super(bindingComponent, view, 3, (ListItemMainSettingsBinding) objArr[3], (ListItemMainSettingsBinding) objArr[2], (LinearLayout) objArr[0], (ListItemMainSettingsBinding) objArr[1]);
        this.mDirtyFlags = -1L;
        // Links the child to this binding, so a rebind the child requests is routed through this
        // parent.
        setContainedBinding(this.itemOne);
        setContainedBinding(this.itemTwo);
        this.itemsContainer.setTag(null);
        setContainedBinding(this.itemThree);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only the child's field id 0 counts; any other id returns false and records nothing.
     */
    private boolean onChangeItemOne(ListItemMainSettingsBinding listItemMainSettingsBinding, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeItemThree(ListItemMainSettingsBinding listItemMainSettingsBinding, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeItemTwo(ListItemMainSettingsBinding listItemMainSettingsBinding, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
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
        }
        if (this.itemThree.hasPendingBindings()) {
            return true;
        }
        if (this.itemTwo.hasPendingBindings()) {
            return true;
        }
        if (this.itemOne.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // This replaces rather than ORs, so child bits 1, 2 and 4 are dropped and only 8
            // remains. Each child is then invalidated on its own.
            this.mDirtyFlags = 8;
        }
        this.itemThree.invalidateAll();
        this.itemTwo.invalidateAll();
        this.itemOne.invalidateAll();
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // Local field 0 is item one, 1 is item two and 2 is item three. For example, a change on
        // item two sets bit 2, and the returned true tells the base class to request a rebind.
        if (i == 0) {
            return onChangeItemOne((ListItemMainSettingsBinding) obj, i2);
        }
        if (i == 1) {
            return onChangeItemTwo((ListItemMainSettingsBinding) obj, i2);
        }
        if (i != 2) {
            return false;
        }
        return onChangeItemThree((ListItemMainSettingsBinding) obj, i2);
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        // The children run after the flags are cleared, in the order three, two, one.
        ViewDataBinding.executeBindingsOn(this.itemThree);
        ViewDataBinding.executeBindingsOn(this.itemTwo);
        ViewDataBinding.executeBindingsOn(this.itemOne);
    }

    @Override // androidx.databinding.ViewDataBinding
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.itemThree.setLifecycleOwner(lifecycleOwner);
        this.itemTwo.setLifecycleOwner(lifecycleOwner);
        this.itemOne.setLifecycleOwner(lifecycleOwner);
    }
}
