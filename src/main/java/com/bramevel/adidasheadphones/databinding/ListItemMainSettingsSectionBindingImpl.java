/*
 * Concrete binding for a main-settings list row. The name text, firmware indicator and divider are
 * found by id, the root ConstraintLayout comes through slot 0, and all four go to
 * ListItemMainSettingsSectionBinding's public fields. No variables or observables are declared, so
 * binding does no view work and only tracks a dirty flag.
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

import com.bramevel.adidasheadphones.R;

public class ListItemMainSettingsSectionBindingImpl extends ListItemMainSettingsSectionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The TextView registered under R.id.name is the one exposed as nameText. These numbers are
    // the array slots, with 0 left for the root.
    sViewsWithIds.put(R.id.name, 1);
    sViewsWithIds.put(R.id.firmwareIndicator, 2);
    sViewsWithIds.put(R.id.item_divider, 3);
  }

  private long dirtyFlags = -1L;

  public ListItemMainSettingsSectionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    this(bindingComponent, view,mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
  }

  private ListItemMainSettingsSectionBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // The root from slot 0 becomes the parent's public rootLayout field, so this class keeps no
    // private root field of its own.
    super(bindingComponent, view, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[2]
            , (View) bindings[3]
            , (TextView) bindings[1]
    );
    // initialize components

    this.rootLayout.setTag(null);
    setRootTag(view);
    // Starts the flag at 1, so the first rebind pass only clears it.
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
    // Nothing is bound, so resetting the flag is the whole pass. hasPendingBindings then returns
    // false until invalidateAll is called again.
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
