/*
 * Concrete binding for a search screen with a headline, a progress indicator, a subtitle and a
 * cancel button under a ConstraintLayout root. The id table puts each view in a fixed slot of the
 * five-slot array that mapBindings fills. The constructor hands slots 1 to 4 to the superclass,
 * keeps slot 0 as rootLayout and calls invalidateAll. No variables exist, so executeBindings just
 * clears the dirty flags.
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

@SuppressWarnings("PointlessBooleanExpression")
public class FragmentSearchHeadphonesBinding extends SearchingForHeadphonesBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.search_headphones_headline, 1);
    sViewsWithIds.put(R.id.loading, 2);
    sViewsWithIds.put(R.id.search_headphones_subtitle, 3);
    sViewsWithIds.put(R.id.cancel_button, 4);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public FragmentSearchHeadphonesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private FragmentSearchHeadphonesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The superclass order is cancel button, progress indicator, headline, subtitle, which is
    // slots 4, 2, 1, 3. It must agree with the ids put in the static block, or the casts fail or
    // bind the wrong text view.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // The tag is cleared after mapping, and setRootTag then ties the root view to this binding.
    this.rootLayout.setTag(null);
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
      // Always returns true, even though no variable is stored.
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
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
