/*
 * Concrete binding for a home screen layout that holds no variables and sets nothing at bind time.
 * The constructor maps four slots from the root and wraps slots 2 and 3 as nested FragmentHomeConnectedBinding
 * and DialogSwitchDeviceBinding when those views exist. It then clears the tags of the coordinator
 * and scroll views and calls invalidateAll. executeBindings only clears the dirty flags.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

@SuppressWarnings("PointlessBooleanExpression")
public class HomeScrollBinding extends FragmentHomeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // R.id.home maps to slot 2, which becomes the FragmentHomeConnectedBinding passed to the superclass.
    sViewsWithIds.put(R.id.home, 2);
  }
  @Nullable
  private final com.bramevel.adidasheadphones.databinding.DialogSwitchDeviceBinding switchDeviceDialog;

  public HomeScrollBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private HomeScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , bindings[2] != null ? com.bramevel.adidasheadphones.databinding.FragmentHomeConnectedBinding.bind((android.view.View) bindings[2]) : null
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (androidx.core.widget.NestedScrollView) bindings[1]
        );
    this.homeScreen.setTag(null);
    this.scrollView.setTag(null);
    // This is null when slot 3 was not found, which is why the field is marked @Nullable and any
    // reader must check it.
    this.switchDeviceDialog = bindings[3] != null ? com.bramevel.adidasheadphones.databinding.DialogSwitchDeviceBinding.bind((android.view.View) bindings[3]) : null;
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
      // Accepts any id and reports true, although nothing is stored.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default: 
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // No views depend on data, so the pass only marks the binding clean.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
