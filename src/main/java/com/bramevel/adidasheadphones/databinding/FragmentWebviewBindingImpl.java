/*
 * Concrete binding for fragment_webview: it looks up the WebView and the ProgressBar by id, passes
 * them to FragmentWebviewBinding's final fields, and keeps the root ConstraintLayout privately.
 * The layout declares no variables and no observables, so setVariable stores nothing.
 * executeBindings only clears the dirty flag that construction and invalidateAll set.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class FragmentWebviewBindingImpl extends FragmentWebviewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These are slots 1 and 2 of the bindings array. Slot 0 is the root, which gives the size 3
    // passed to mapBindings.
    sViewsWithIds.put(R.id.webview, 1);
    sViewsWithIds.put(R.id.webviewProgressBar, 2);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1L;

  public FragmentWebviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
    // mapBindings walks the view tree once and returns the views in slot order for the private
    // constructor to cast.
    this(bindingComponent, view,mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
  }

  private FragmentWebviewBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    super(bindingComponent, view, 0
            , (WebView) bindings[1]
            , (ProgressBar) bindings[2]
    );
    // initialize components

    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the tag used to find the root during mapping. setRootTag then stores this binding
    // against the root view.
    this.rootLayout.setTag(null);
    setRootTag(view);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // This stays true from construction until executeBindings runs, because the flag starts at -1
    // and invalidateAll sets it to 1.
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
