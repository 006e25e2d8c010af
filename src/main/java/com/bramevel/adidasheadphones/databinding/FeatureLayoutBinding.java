/*
 * Concrete binding for a layout that wraps one included guide section and passes that section's
 * binding to the FragmentOptionalGuideBaseBinding constructor. The view tree is mapped into a
 * two-slot array, with the root ConstraintLayout at 0 and the included view at 1. The included
 * view gets its own binding from OptionalGuideCommonBinding.bind. There are no variables, so
 * rebinding only sets and clears one dirty flag.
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

public class FeatureLayoutBinding extends FragmentOptionalGuideBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 1 is where the included view is found; slot 0 is the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.featureLayout, 1);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // dirty flag
  private long mDirtyFlags = -1L;

  public FeatureLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root and the one included view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FeatureLayoutBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 1 is checked first. If the included view is absent, the parent receives null in place
    // of its binding.
    super(bindingComponent, root, 0
        , (bindings[1] != null) ? com.bramevel.adidasheadphones.databinding.OptionalGuideCommonBinding.bind((android.view.View) bindings[1]) : null
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Flags one pending rebind, which executeBindings only clears.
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
