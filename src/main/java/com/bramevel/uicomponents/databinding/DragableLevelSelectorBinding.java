/*
 * Binding of dragable_level_selector, the bar, borders and labels of
 * DraggableDiscreteLevelControl: the build's view binding step generates this class from the
 * layout; it looks the views up by id.
 */
package com.bramevel.uicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.uicomponents.R;

/**
 * Holds six views of the layout plus its LinearLayout root, each looked up once in bind and kept
 * as a final field.
 */
public final class DragableLevelSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class at bottomBar passes the lookup; topBar works the same
   * way.
   */
  @NonNull
  public final View bottomBar;

  @NonNull
  public final SeekBar levelControl;

  @NonNull
  public final TextView levelSelectorTitle;

  @NonNull
  public final TextView maxLevelDescription;

  @NonNull
  public final TextView minLevelDescription;

  @NonNull
  public final View topBar;

  /**
   * Private, so instances exist only through bind, after all six lookups have succeeded.
   */
  private DragableLevelSelectorBinding(@NonNull LinearLayout rootView, @NonNull View bottomBar, @NonNull SeekBar levelControl, @NonNull TextView levelSelectorTitle, @NonNull TextView maxLevelDescription, @NonNull TextView minLevelDescription, @NonNull View topBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.levelControl = levelControl;
    this.levelSelectorTitle = levelSelectorTitle;
    this.maxLevelDescription = maxLevelDescription;
    this.minLevelDescription = minLevelDescription;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DragableLevelSelectorBinding inflateWithAttachment(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets the parent supply layout params without adding the view twice. The
    // addView below attaches it when asked and requires parent to be non-null then.
    View root = inflater.inflate(R.layout.dragable_level_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragableLevelSelectorBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the error below names exactly the id that failed.
    int id;
    // Any lookup that returns null breaks out of this block; the return inside it runs only when
    // all six succeed.
    missingId: {
      id = R.id.bottomBar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.levelControl;
      // levelControl must be a SeekBar, since the lookup result is cast to the declared type.
      SeekBar levelControl = ViewBindings.findChildViewById(rootView, id);
      if (levelControl == null) {
        break missingId;
      }

      id = R.id.levelSelectorTitle;
      TextView levelSelectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (levelSelectorTitle == null) {
        break missingId;
      }

      id = R.id.maxLevelDescription;
      TextView maxLevelDescription = ViewBindings.findChildViewById(rootView, id);
      if (maxLevelDescription == null) {
        break missingId;
      }

      id = R.id.minLevelDescription;
      TextView minLevelDescription = ViewBindings.findChildViewById(rootView, id);
      if (minLevelDescription == null) {
        break missingId;
      }

      id = R.id.topBar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and another root type throws ClassCastException rather
      // than the missing-view error.
      return new DragableLevelSelectorBinding((LinearLayout) rootView, bottomBar, levelControl, levelSelectorTitle, maxLevelDescription, minLevelDescription, topBar);
    }
    // For example, a layout without topBar passes the first five lookups, leaves id at R.id.topBar
    // and throws with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
