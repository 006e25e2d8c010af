/*
 * Fills the views declared by RequestBackgroundPermissionBinding (a grant button and three texts:
 * headline, paragraph and helper paragraph) from a layout whose root is a ConstraintLayout. The
 * ids registered in sViewsWithIds give the slots of the array mapBindings returns, and the
 * constructor passes them on in the parent's parameter order. Nothing is data-bound, so the dirty
 * flag is set on construction and cleared by the first executeBindings without any view changes.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class BackgroundPermissionBinding extends RequestBackgroundPermissionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 1 to 4 come from these ids and slot 0 is the root, so mapBindings is asked for five
    // slots.
    sViewsWithIds.put(R.id.headlineBackgroundPermission, 1);
    sViewsWithIds.put(R.id.paragraphBackgroundPermission, 2);
    sViewsWithIds.put(R.id.paragraphHelperBackgroundPermission, 3);
    sViewsWithIds.put(R.id.buttonGrantBackgroundPermission, 4);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1L;

  public BackgroundPermissionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
    this(bindingComponent, view,mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
  }

  private BackgroundPermissionBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // The button from slot 4 comes first because the parent constructor takes it before the texts.
    super(bindingComponent, view, 0
            , (Button) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
    );
    // initialize components

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(view);
    // Overwrites the initial -1 with 1, so hasPendingBindings stays true until the scheduled pass
    // clears it.
    invalidateAll();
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
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1L;
    }
    requestRebind();
  }
}
