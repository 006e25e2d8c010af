/*
 * Binds list_item_spotify_actions, a row with a divider, a check icon and a label/value pair of
 * text views under a ConstraintLayout root. Both inflate forms produce a root that the inflater
 * itself leaves unattached and hand it to bind. bind can also be called directly on a view
 * inflated elsewhere, as long as it carries this layout's ids. It resolves the children in order
 * and throws with the resource name of the first absent one.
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

public final class SpotifyActionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This points at the same ConstraintLayout as rootView.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final View itemDivider;

  @NonNull
  public final ImageView spotifyActionsCheck;

  @NonNull
  public final TextView spotifyActionsLabel;

  @NonNull
  public final TextView spotifyActionsValue;

  private SpotifyActionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull View itemDivider,
      @NonNull ImageView spotifyActionsCheck, @NonNull TextView spotifyActionsLabel,
      @NonNull TextView spotifyActionsValue) {
    this.rootView = rootView;
    this.layout = layout;
    this.itemDivider = itemDivider;
    this.spotifyActionsCheck = spotifyActionsCheck;
    this.spotifyActionsLabel = spotifyActionsLabel;
    this.spotifyActionsValue = spotifyActionsValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpotifyActionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpotifyActionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_spotify_actions, parent, false);
    // An attach request needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpotifyActionsItemBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout throws a ClassCastException here, before the first
    // lookup.
    ConstraintLayout layout = (ConstraintLayout) rootView;

    // Leaving the block early keeps the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.item_divider;
      // Lookup order decides which id the error names. If both the divider and the label are
      // missing, only item_divider is reported.
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.spotify_actions_check;
      ImageView spotifyActionsCheck = ViewBindings.findChildViewById(rootView, id);
      if (spotifyActionsCheck == null) {
        break missingId;
      }

      id = R.id.spotify_actions_label;
      TextView spotifyActionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (spotifyActionsLabel == null) {
        break missingId;
      }

      id = R.id.spotify_actions_value;
      TextView spotifyActionsValue = ViewBindings.findChildViewById(rootView, id);
      if (spotifyActionsValue == null) {
        break missingId;
      }

      // This is reached only when all four lookups returned non-null views.
      return new SpotifyActionsItemBinding((ConstraintLayout) rootView, layout, itemDivider,
          spotifyActionsCheck, spotifyActionsLabel, spotifyActionsValue);
    }
    // The saved int id is converted back to its resource name, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
