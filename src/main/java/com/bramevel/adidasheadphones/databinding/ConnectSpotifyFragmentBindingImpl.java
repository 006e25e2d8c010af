/*
 * Concrete binding for fragment_connect_spotify that fills the superclass view fields from an
 * indexed array and keeps the root ConstraintLayout privately. There are no variables or
 * expressions, so the dirty-flag cycle is bookkeeping only. The constructor sets the flag through
 * invalidateAll, the library runs executeBindings, which clears it, and hasPendingBindings reports
 * it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class ConnectSpotifyFragmentBindingImpl extends ConnectSpotifyFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps each view id to an array index; 0 is kept for the root, so the eight ids take indices 1
    // to 8 and mapBindings gets size 9.
    sViewsWithIds.put(R.id.iconConnectSpotify, 1);
    sViewsWithIds.put(R.id.headlineConnectSpotify, 2);
    sViewsWithIds.put(R.id.paragraphConnectSpotify, 3);
    sViewsWithIds.put(R.id.features_headline, 4);
    sViewsWithIds.put(R.id.feature_1, 5);
    sViewsWithIds.put(R.id.feature_2, 6);
    sViewsWithIds.put(R.id.feature_3, 7);
    sViewsWithIds.put(R.id.buttonConnectSpotify, 8);
  }

  /**
   * Starts with all bits set, but invalidateAll in the constructor narrows it to 1 at once.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final ConstraintLayout rootLayout;

  public ConnectSpotifyFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ConnectSpotifyFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The superclass parameter order differs from the index order; for example, the button is
    // index 8 but comes first.
    super(bindingComponent, root, 0
        , (Button) bindings[8]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
        , (ImageView) bindings[1]
        , (TextView) bindings[3]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the layout tag read during mapping, then setRootTag stores this binding on root so it
    // can be looked up from the view.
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
