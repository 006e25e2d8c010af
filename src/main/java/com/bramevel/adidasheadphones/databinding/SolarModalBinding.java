/*
 * Binds the solar modal layout to the thirteen view fields declared by ModalSolarBinding: header
 * and subtitle texts, a close image, three sections (live graph, hint, simplified) each with its
 * switch, and dividers. Every view is located by id through sViewsWithIds and placed in the array
 * mapBindings returns, and the constructor hands them to the parent in its parameter order. There
 * are no variables or observables, so data binding here reduces to a dirty flag that
 * executeBindings clears.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class SolarModalBinding extends ModalSolarBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The values are the array slots mapBindings fills. Slot 0 is left for the root, so the array
    // has fourteen entries, matching the count passed below.
    sViewsWithIds.put(R.id.solarHeaderModal, 1);
    sViewsWithIds.put(R.id.solar_subtitle, 2);
    sViewsWithIds.put(R.id.closeSolarModal, 3);
    sViewsWithIds.put(R.id.live_graph_layout, 4);
    sViewsWithIds.put(R.id.live_graph_title, 5);
    sViewsWithIds.put(R.id.live_graph_subtitle, 6);
    sViewsWithIds.put(R.id.live_graph_switch, 7);
    sViewsWithIds.put(R.id.liv_graph_divider, 8);
    sViewsWithIds.put(R.id.hint_layout, 9);
    sViewsWithIds.put(R.id.gain_drain_divider, 10);
    sViewsWithIds.put(R.id.hint_switch, 11);
    sViewsWithIds.put(R.id.simplified_layout, 12);
    sViewsWithIds.put(R.id.simplified_switch, 13);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1L;

  public SolarModalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
    this(bindingComponent, view,mapBindings(bindingComponent, view, 14, sIncludes, sViewsWithIds));
  }

  private SolarModalBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // The arguments follow the parent constructor's order, not slot order: the close image from
    // slot 3 comes first and the header text from slot 1 comes second to last. Changing the slot
    // numbers above requires matching changes here.
    super(bindingComponent, view, 0
            , (ImageView) bindings[3]
            , (View) bindings[10]
            , (LinearLayout) bindings[9]
            , (SwitchCompat) bindings[11]
            , (View) bindings[8]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[6]
            , (SwitchCompat) bindings[7]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[12]
            , (SwitchCompat) bindings[13]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
    );
    // initialize components

    this.rootLayout = (ConstraintLayout) bindings[0];
    // The root ConstraintLayout sits in slot 0 because it is found through its layout tag rather
    // than the id table; clearing the tag releases that value.
    this.rootLayout.setTag(null);
    setRootTag(view);
    // Sets the flag to 1 and requests a rebind. executeBindings then only resets it to 0, since no
    // view here depends on data.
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
