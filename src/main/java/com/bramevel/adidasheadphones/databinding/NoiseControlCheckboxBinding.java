/*
 * Wraps the root ConstraintLayout of noise_control_checkbox_with_description together with its
 * divider, CheckBox, description text and title text. bind looks up the four children by id in a
 * fixed order. It returns a binding only when all four exist; otherwise it throws with the
 * resource name of the first one missing. inflate feeds a newly inflated tree into bind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class NoiseControlCheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final View actionItemDivider;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private NoiseControlCheckboxBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull View actionItemDivider, @NonNull CheckBox checkbox, @NonNull TextView description,
      @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.actionItemDivider = actionItemDivider;
    this.checkbox = checkbox;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootLayout;
  }

  @NonNull
  public static NoiseControlCheckboxBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure path below can report which id was not found.
    int id;
    missingId: {
      id = R.id.actionItemDivider;
      View actionItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionItemDivider == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root itself is not looked up by id but cast directly, so a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new NoiseControlCheckboxBinding((ConstraintLayout) rootView, actionItemDivider,
          checkbox, description, title);
    }
    // Reached only through break; getResourceName turns the numeric id into a readable
    // package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NoiseControlCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoiseControlCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps inflate returning the inflated root rather than the parent, and
    // bind needs that root.
    View root = inflater.inflate(R.layout.noise_control_checkbox_with_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
