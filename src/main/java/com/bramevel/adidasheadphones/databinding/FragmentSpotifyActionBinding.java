/*
 * Gives typed access to a layout whose root is a ConstraintLayout holding a RecyclerView of
 * actions, either by inflating the layout or by wrapping a view tree that already exists.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

/**
 * <p>This class is a ViewBinding wrapper over the layout file
 * {@code res/layout/fragment_spotify_action.xml}.</p>
 */
public final class FragmentSpotifyActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView actionsList;

  private FragmentSpotifyActionBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final RecyclerView actionsList) {
    this.rootView = rootView;
    this.actionsList = actionsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotifyActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotifyActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent only supplies layout parameters, and attaching
    // is done separately below. If attachToParent is true with a null parent, addView fails.
    View root = inflater.inflate(R.layout.fragment_spotify_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpotifyActionBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break out of this block, it names the view
    // that was missing.
    missingId: {
      id = R.id.actionsList;
      RecyclerView actionsList = ViewBindings.findChildViewById(rootView, id);
      if (actionsList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentSpotifyActionBinding((ConstraintLayout) rootView, actionsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
