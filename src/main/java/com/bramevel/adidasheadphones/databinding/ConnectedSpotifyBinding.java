/*
 * Concrete binding for a connected-account screen with an icon, a headline, two dividers, a
 * username title and value, and a how-to-disconnect text, all handed to the parent binding's
 * constructor. The view tree is walked once into an eight-slot array whose indices come from
 * sViewsWithIds. Slot 0 is left for the root ConstraintLayout, which this class keeps itself. No
 * variables or observed fields exist, so rebinding only toggles one dirty flag.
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

public class ConnectedSpotifyBinding extends FragmentConnectedSpotifyBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * These numbers are the array slots the constructor later reads; the root takes slot 0.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.connected_spotify_icon, 1);
    sViewsWithIds.put(R.id.connected_spotify_headline, 2);
    sViewsWithIds.put(R.id.divider_top, 3);
    sViewsWithIds.put(R.id.connected_spotify_username_title, 4);
    sViewsWithIds.put(R.id.connected_spotify_username_value, 5);
    sViewsWithIds.put(R.id.divider_bottom, 6);
    sViewsWithIds.put(R.id.connected_spotify_how_to_disconnect, 7);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // dirty flag
  private long mDirtyFlags = -1L;

  public ConnectedSpotifyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight slots: the root at 0 plus the seven ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ConnectedSpotifyBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent's parameter order, not slot order. Slot 2, the headline, goes
    // first, and slot 7, the disconnect text, goes second.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.view.View) bindings[6]
        , (android.view.View) bindings[3]
        );
    // The parent has no field for the root, so it is held here.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Leaves one pending rebind, which executeBindings clears without touching any view.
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
