/*
 * Concrete subclass of SpotifyListNothingFoundBinding. It maps the headline, description and
 * button into a four-slot array, with slot 0 holding the root ConstraintLayout, and hands the
 * three views to the parent in the parent's parameter order. No variables are bound, so the only
 * state is one dirty flag, set on invalidation and cleared when bindings execute.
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

public class SpotifySelectPlaylistNothingFoundBinding extends SpotifyListNothingFoundBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Headline goes to slot 1, description to 2 and button to 3; the constructor's casts read these
   * same slots.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.spotify_select_playlist_nothing_found_headline, 1);
    sViewsWithIds.put(R.id.spotify_playlists_nothing_found_description, 2);
    sViewsWithIds.put(R.id.spotify_select_playlist_nothing_found_button, 3);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // dirty flag
  private long mDirtyFlags = -1L;

  public SpotifySelectPlaylistNothingFoundBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private SpotifySelectPlaylistNothingFoundBinding(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The parent's order is description, button, headline, so the slots are read as 2, 3, 1.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.Button) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the dirty flag and requests a rebind. The first executeBindings only clears the flag,
    // since no expressions exist.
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
    // This is true from construction until executeBindings runs, because invalidateAll sets the
    // flag to 1.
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
