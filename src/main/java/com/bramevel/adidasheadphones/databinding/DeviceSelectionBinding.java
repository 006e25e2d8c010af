/*
 * Binds a layout whose root is a ConstraintLayout holding a RecyclerView found by
 * R.id.deviceSelection, and hands that list up to FragmentHelpDeviceSelectionSettingsBinding. No
 * variables are stored and no fields are observed, so the dirty-flag cycle only tracks whether a
 * binding pass is still owed: invalidateAll sets a bit, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public class DeviceSelectionBinding extends FragmentHelpDeviceSelectionSettingsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // Maps the id to slot 1, the same index the constructor casts to RecyclerView.
    viewsWithIds.put(R.id.deviceSelection, 1);
  }
  @NonNull
  private final ConstraintLayout container;

  public DeviceSelectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: 0 for the root and 1 for the id-mapped list, with no included layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
  }
  private DeviceSelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        );
    this.container = (ConstraintLayout) bindings[0];
    // The root's tag is only needed during mapping and is cleared once the view is captured.
    this.container.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, because 0x1 is the only bit this binding uses.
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
    // Accepts every variable id and stores nothing, so any setVariable call reports success.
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
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
