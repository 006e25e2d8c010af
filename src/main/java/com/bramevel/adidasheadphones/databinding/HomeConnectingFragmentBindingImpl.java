/*
 * Concrete binding for fragment_home_connecting. It maps six ids to array indices, casts each
 * entry to its view type for the superclass constructor and keeps the root ConstraintLayout from
 * index 0. With no variables or observed fields, only the dirty flag changes: invalidateAll sets
 * it and requests a rebind, executeBindings clears it, and hasPendingBindings reads it under the
 * same lock.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.bramevel.adidasheadphones.R;

public class HomeConnectingFragmentBindingImpl extends HomeConnectingFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.homeHeadphones, 1);
    sViewsWithIds.put(R.id.search_headphones_headline, 2);
    sViewsWithIds.put(R.id.loading, 3);
    sViewsWithIds.put(R.id.search_headphones_subtitle, 4);
    sViewsWithIds.put(R.id.footer, 5);
    sViewsWithIds.put(R.id.forget_button, 6);
  }

  private long mDirtyFlags = -1L;

  @NonNull
  private final ConstraintLayout rootLayout;

  public HomeConnectingFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 7 slots: the root at 0 plus the six ids mapped above.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private HomeConnectingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts rely on the layout having these view types; for example, a view at R.id.loading
    // that is not a LinearProgressIndicator throws ClassCastException here.
    super(bindingComponent, root, 0
        , (View) bindings[5]
        , (TextView) bindings[6]
        , (ImageView) bindings[1]
        , (LinearProgressIndicator) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[4]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, so the first rebind is requested only after all fields and tags are set.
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
    // Reports success for any id and ignores the value.
    return true;
  }


  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local fields are observed (the count passed above is 0), so no change is ever handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
