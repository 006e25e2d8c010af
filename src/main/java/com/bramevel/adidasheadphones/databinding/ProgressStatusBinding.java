/*
 * Fills the four views declared by BatteryStatusBinding (an icon, a progress bar and two text
 * views) from a layout that has several root views, and keeps a dirty flag for data binding. It
 * declares no variables and watches no observables, so a binding pass only clears the flag.
 * mapBindings finds all four views through their tags because no id table is given.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProgressStatusBinding extends BatteryStatusBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  private long dirtyFlags = -1L;

  /**
   * roots holds every top-level view of the layout. mapBindings searches all of them and returns
   * four slots, which match the casts below.
   */
  public ProgressStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
    this(bindingComponent, roots,
        mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
  }

  private ProgressStatusBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // roots[0] becomes the binding's root, and the local field count is 0 because nothing
    // observable is registered.
    super(bindingComponent, roots[0], 0
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[3]
            , (TextView) bindings[0]
            , (TextView) bindings[1]
    );
    // initialize components

    this.batteryIcon.setTag(null);
    this.batteryProgress.setTag(null);
    this.batteryPercent.setTag(null);
    this.batteryStatus.setTag(null);
    // Tags every root with this binding, not just the first, so a lookup from any of them finds
    // it.
    setRootTag(roots);
    // Replaces the initial -1 with 1 and schedules a rebind. Either value is non-zero, so
    // hasPendingBindings reports true until executeBindings runs.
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
