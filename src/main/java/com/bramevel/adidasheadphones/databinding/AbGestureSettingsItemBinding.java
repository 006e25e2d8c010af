/*
 * Wraps the root ConstraintLayout of list_item_ab_gesture_settings and its chevron, divider, icon
 * and name views for direct access. inflate never attaches during inflation, so the parent's
 * layout parameters still apply, and it attaches manually only if asked. It then calls bind, which
 * looks up each child by id in a fixed order and fails on the first one missing.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class AbGestureSettingsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView actionChevron;

  @NonNull
  public final View actionDivider;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionName;

  /**
   * The same object as the root: bind passes rootView for both rootLayout and layout.
   */
  @NonNull
  public final ConstraintLayout layout;

  private AbGestureSettingsItemBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView actionChevron, @NonNull View actionDivider, @NonNull ImageView actionIcon,
      @NonNull TextView actionName, @NonNull ConstraintLayout layout) {
    this.rootLayout = rootLayout;
    this.actionChevron = actionChevron;
    this.actionDivider = actionDivider;
    this.actionIcon = actionIcon;
    this.actionName = actionName;
    this.layout = layout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootLayout;
  }

  @NonNull
  public static AbGestureSettingsItemBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so when a lookup fails the exception names exactly that
    // view.
    int id;
    missingId: {
      id = R.id.actionChevron;
      ImageView actionChevron = ViewBindings.findChildViewById(rootView, id);
      if (actionChevron == null) {
        break missingId;
      }

      id = R.id.actionDivider;
      View actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.actionName;
      TextView actionName = ViewBindings.findChildViewById(rootView, id);
      if (actionName == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout; this cast runs only after
      // all four child lookups succeed.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      return new AbGestureSettingsItemBinding((ConstraintLayout) rootView, actionChevron,
          actionDivider, actionIcon, actionName, layout);
    }
    // Example: if actionIcon is missing, id is R.id.actionIcon and the message ends with its full
    // resource name in package:id/actionIcon form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AbGestureSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbGestureSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_ab_gesture_settings, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
