/*
 * Concrete binding for a layout with a spinner, a nothing_found_fragment container and a
 * RecyclerView, with no variables or expressions to evaluate. The constructor maps the views into
 * an array by index, hands them to the superclass, tags the root and marks itself dirty. The
 * library later calls executeBindings, which only clears mDirtyFlags, so hasPendingBindings turns
 * false after the first pass.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public class SpotifyPlaylistsFragmentBindingImpl extends FragmentSelectSpotifyPlaylistBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Index 0 is left for the root view; these ids fill indices 1 to 3, matching the casts in the
    // private constructor.
    sViewsWithIds.put(R.id.spinner, 1);
    sViewsWithIds.put(R.id.nothing_found_fragment, 2);
    sViewsWithIds.put(R.id.spotify_playlists_recyclerview, 3);
  }

  private long mDirtyFlags = -1L;

  public SpotifyPlaylistsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 4 is the array size: the root plus the three ids above.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private SpotifyPlaylistsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (FrameLayout) bindings[2]
        , (ProgressBar) bindings[1]
        , (RecyclerView) bindings[3]
        );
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
    // Accepts any variable id and stores nothing, since the class holds no variable fields.
    return true;
  }


  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
