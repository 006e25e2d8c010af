/*
 * Concrete binding for the Spotify playlist list item that looks up its five child views by id and
 * holds no data variables. The constructor has mapBindings fill a six-slot array and passes slots
 * 5, 3, 4, 1, 2 to the superclass in its parameter order. It keeps slot 0 as rootLayout and calls
 * invalidateAll to schedule a rebind. executeBindings only clears mDirtyFlags, so callers set view
 * content directly through the public fields.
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
public class ListItemSpotifyPlaylistBindingImpl extends ListItemSpotifyPlaylistBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.spotify_playlists_image, 1);
    sViewsWithIds.put(R.id.spotify_playlists_title, 2);
    sViewsWithIds.put(R.id.middleGuideline, 3);
    sViewsWithIds.put(R.id.spotify_playlists_description, 4);
    // These slot numbers decide which cast each view receives in the private constructor, so
    // changing one requires changing both places.
    sViewsWithIds.put(R.id.item_divider, 5);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public ListItemSpotifyPlaylistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at 0 plus the five ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ListItemSpotifyPlaylistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[5]
        , (androidx.constraintlayout.widget.Guideline) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag, and hasPendingBindings reports true until executeBindings resets
        // it.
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
  /**
   * The initial all-ones value is replaced with 0x1 by invalidateAll in the constructor.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
