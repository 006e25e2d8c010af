/*
 * Binding of level_control, the buttons, bar and texts of LevelControl: the build's view binding
 * step generates this class from the layout; it looks the views up by id.
 */
package com.bramevel.uicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.uicomponents.R;

/**
 * Wraps the views of the level_control layout. inflate builds the layout, optionally adds it to a
 * parent, and passes the root to bind. bind finds the two image buttons, the progress bar and the
 * two texts by id and returns them in one binding. The root must itself be a LinearLayout, and all
 * five views must be present, or bind throws.
 */
public final class LevelControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  private LevelControlBinding(@NonNull LinearLayout rootView, @NonNull ImageButton firstButton, @NonNull ProgressBar progressBar, @NonNull ImageButton secondButton, @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.progressBar = progressBar;
    this.secondButton = secondButton;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root by hand afterwards, so the inflated
    // view is always the layout root rather than the parent; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.level_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelControlBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.firstButton;
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.secondButton;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast requires the root to be a
      // LinearLayout.
      return new LevelControlBinding((LinearLayout) rootView, firstButton, progressBar, secondButton, titleText, valueText);
    }
    // Turns the missing id into its resource name for the message; for example, a layout without
    // valueText fails here after the first four lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
