/*
 * Concrete binding for a list row with a divider, icon, header, description and check mark, which
 * it passes to the ListItemAbTypeSettingsBinding constructor. Construction maps the view tree once
 * into a six-slot array: slot 0 holds the root layout and sViewsWithIds fixes the slots for the
 * rest. Each slot is then cast to the type the parent expects. No variables are bound, so
 * rebinding only sets and clears one pending-rebind flag.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class TypeItemBinding extends ListItemAbTypeSettingsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Each number is the slot a view lands in, and the constructor's casts read the same slots, so
   * the two must change together.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.typeItemDivider, 1);
    sViewsWithIds.put(R.id.typeIcon, 2);
    sViewsWithIds.put(R.id.typeHeader, 3);
    sViewsWithIds.put(R.id.typeDescription, 4);
    sViewsWithIds.put(R.id.typeCheck, 5);
  }

  // dirty flag
  private long mDirtyFlags = -1L;

  public TypeItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at 0 plus the five ids mapped above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private TypeItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.view.View) bindings[1]
        , (ConstraintLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first pass runs; with no expressions, that pass only resets
    // the flag to 0.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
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
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(
      int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {  return true;
  }
}
