/*
 * Binds the item_ab_settings row: a small icon, a chevron, a header and a description text, and a
 * divider view, all under a ConstraintLayout root. inflate always routes through bind. bind casts
 * the root first, then resolves the five children in a fixed order and stops at the first that is
 * absent. The root is exposed twice, through getRoot() and through the public layout field, and
 * both hold the same object.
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

public final class ActionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same instance as rootView, because bind passes the one cast root for both.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ImageView actionChevron;

  @NonNull
  public final TextView actionDescription;

  @NonNull
  public final TextView actionHeader;

  @NonNull
  public final View actionItemDivider;

  @NonNull
  public final ImageView smallActionIcon;

  private ActionItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull ImageView actionChevron, @NonNull TextView actionDescription,
      @NonNull TextView actionHeader, @NonNull View actionItemDivider,
      @NonNull ImageView smallActionIcon) {
    this.rootView = rootView;
    this.layout = layout;
    this.actionChevron = actionChevron;
    this.actionDescription = actionDescription;
    this.actionHeader = actionHeader;
    this.actionItemDivider = actionItemDivider;
    this.smallActionIcon = smallActionIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. When attachToParent is true the root is added with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_ab_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionItemBinding bind(@NonNull View rootView) {
    // Because the cast comes before any lookup, a root that is not a ConstraintLayout fails here
    // with a ClassCastException before any child is checked.
    ConstraintLayout layout = (ConstraintLayout) rootView;

    // Leaving the block early keeps the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.actionChevron;
      ImageView actionChevron = ViewBindings.findChildViewById(rootView, id);
      if (actionChevron == null) {
        break missingId;
      }

      id = R.id.actionDescription;
      TextView actionDescription = ViewBindings.findChildViewById(rootView, id);
      if (actionDescription == null) {
        break missingId;
      }

      id = R.id.actionHeader;
      TextView actionHeader = ViewBindings.findChildViewById(rootView, id);
      if (actionHeader == null) {
        break missingId;
      }

      // The lookup uses the id actionItemDvider exactly as spelled, so the layout must define that
      // id or bind throws.
      id = R.id.actionItemDvider;
      View actionItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionItemDivider == null) {
        break missingId;
      }

      id = R.id.smallActionIcon;
      ImageView smallActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (smallActionIcon == null) {
        break missingId;
      }

      // The two ConstraintLayout arguments are the same object: the root is cast again here, but
      // layout already holds it.
      return new ActionItemBinding((ConstraintLayout) rootView, layout, actionChevron,
          actionDescription, actionHeader, actionItemDivider, smallActionIcon);
    }
    // The saved id is the first one that failed. If both actionChevron and actionHeader are
    // missing, only actionChevron is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
