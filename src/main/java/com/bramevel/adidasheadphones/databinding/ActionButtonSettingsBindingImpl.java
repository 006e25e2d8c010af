/*
 * Binds the action-button settings screen. The constructor maps eleven slots: the root, one
 * unnamed layout, and nine views by id. Three of those id views are included rows, and each is
 * wrapped in its own ActionItemBinding before the whole set is handed to the parent binding. The
 * screen binds no variables of its own, so the single dirty bit only tracks a pending rebind, and
 * executeBindings merely clears it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ActionButtonSettingsBindingImpl extends FragmentAbTypeSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 2 to 4 are included row layouts and 5 to 10 are plain views. Slots 0 and 1 are
        // reached without ids, which is why this table starts at 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.singlePress, 2);
        sViewsWithIds.put(R.id.doublePress, 3);
        sViewsWithIds.put(R.id.longPress, 4);
        sViewsWithIds.put(R.id.abSettingsScroll, 5);
        sViewsWithIds.put(R.id.abSettingsScreen, 6);
        sViewsWithIds.put(R.id.deviceImage, 7);
        sViewsWithIds.put(R.id.abActionSettingsHeader, 8);
        sViewsWithIds.put(R.id.actionButtonSettingTypeSelection, 9);
        sViewsWithIds.put(R.id.actionsHeader, 10);
    }

    public ActionButtonSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 equals the root, the slot-1 layout and the nine ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActionButtonSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's order differs from slot order. The press rows are passed as slot 3, then 4,
        // then 2, so reordering the arguments would silently swap the double, long and single
        // press bindings.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.ScrollView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , bindings[3] != null ? ActionItemBinding.bind((android.view.View) bindings[3]) : null
            , bindings[4] != null ? ActionItemBinding.bind((android.view.View) bindings[4]) : null
            , bindings[2] != null ? ActionItemBinding.bind((android.view.View) bindings[2]) : null
            );
        // Both layouts that the class references by field have their tags cleared once the view
        // array is built.
        this.headerContainer.setTag(null);
        this.actionsLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one bit is used, so 0x1 stands for the whole screen needing a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Child row bindings are not touched here; clearing this flag affects only this
            // binding's pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
