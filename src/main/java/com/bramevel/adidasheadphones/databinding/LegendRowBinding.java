/*
 * Concrete binding for a legend row that shows an ABLegendRow as an icon and two text views. The
 * constructor maps the four views from the root, clears their tags and calls invalidateAll so the
 * first rebind runs. setLegendRow stores the row and sets dirty bit 0x1. Later, executeBindings
 * takes and clears mDirtyFlags under the object lock and, when either of the two bits is set,
 * pushes the row's values into the views. mDirtyFlags is the state shared between the setter and
 * the binding pass, and every access to it is synchronized on this.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sydalio.android.Sydalio;

@SuppressWarnings("PointlessBooleanExpression")
public class LegendRowBinding extends CustomActionsLegendRowBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public LegendRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  /**
   * bindings comes from mapBindings with four slots. Index 0 is the LinearLayoutCompat root, 1 and
   * 3 are text views and 2 is the icon, and the casts below depend on that order.
   */
  private LegendRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[0]
        , (android.widget.TextView) bindings[1]
        );
    this.legendIcon.setTag(null);
    this.legendTitle.setTag(null);
    this.legendContainer.setTag(null);
    this.legendValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 marks a full refresh. Together with 0x1 it falls inside the 0x3 mask that
        // executeBindings checks, so either bit alone triggers the view updates.
        mDirtyFlags = 0x2L;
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
    // Only id 1 is accepted. Any other id returns false and the value is dropped.
    if (1 == variableId) {
      setLegendRow((com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLegendRow(@Nullable com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow LegendRow) {
    this.mLegendRow = LegendRow;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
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
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int legendRowGetLeft = 0;
    int legendRowGetGestureIcon = 0;
    int legendRowGetRight = 0;
    com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow legendRow = this.mLegendRow;

    // With a null row the three ints stay 0, so the icon is set with resource 0 and both text
    // calls receive 0.
    if ((dirtyFlags & 0x3L) != 0) {
        if (legendRow != null) {
          // read legendRow.getLeft()
          legendRowGetLeft = legendRow.getLeft();
          // read legendRow.getRight()
          legendRowGetRight = legendRow.getRight();
          // read legendRow.getGestureIcon()
          legendRowGetGestureIcon = legendRow.getGestureIcon();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        this.legendIcon.setImageResource(legendRowGetGestureIcon);
        // The row's right value goes to legendTitle and its left value to legendValue, the reverse
        // of what the view names suggest.
        Sydalio.setTextResource(this.legendTitle, legendRowGetRight);
        Sydalio.setTextResource(this.legendValue, legendRowGetLeft);
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): legendRow
      flag 1 (0x2L): null
    flag mapping end*/
}
