/*
 * View binding for the control_circle_slider layout that exposes an arrow and a checkmark image
 * and returns the root as a ConstraintLayout. inflate always inflates detached and attaches by
 * hand when asked. Both inflate and bind then go through bind, which checks that each required
 * child exists before building the object.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class ControlCircleSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView checkmark;

  private ControlCircleSliderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull ImageView checkmark) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.checkmark = checkmark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlCircleSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlCircleSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout's own top view. With true, LayoutInflater would
    // return parent instead, and bind would look for the children in the wrong view.
    View root = inflater.inflate(R.layout.control_circle_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlCircleSliderBinding bind(@NonNull View rootView) {
    // id holds the resource id of the first required child that is missing
    int id;
    // Each lookup sets id first, so leaving the labeled block on a miss keeps the id of the view
    // that failed. For example, with arrow present and checkmark missing, id ends as
    // R.id.checkmark.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.checkmark;
      ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      // The cast assumes the layout's root view is a ConstraintLayout.
      return new ControlCircleSliderBinding((ConstraintLayout) rootView, arrow, checkmark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the missing id, so it shows which required
    // child was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
