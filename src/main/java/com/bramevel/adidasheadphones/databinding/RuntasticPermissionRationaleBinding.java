/*
 * Binds the five children of the fragment_runtastic_permission_rationale layout (three text views
 * and two buttons) to typed fields, so callers need no findViewById calls. Both inflate overloads
 * end in bind. bind looks up each child by id under the root and either builds the binding or
 * throws, naming the first id it could not find. The finished object holds only final references
 * taken at bind time, so views added or replaced in the tree later are not seen through it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field is
 * non-null once an instance exists.
 */
public final class RuntasticPermissionRationaleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView runtasticPermissionDescription;

  @NonNull
  public final TextView runtasticPermissionHeadline;

  @NonNull
  public final Button runtasticPermissionRevertButton;

  @NonNull
  public final TextView runtasticPermissionVisualisation;

  @NonNull
  public final Button runtasticSettingsButton;

  private RuntasticPermissionRationaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView runtasticPermissionDescription,
      @NonNull TextView runtasticPermissionHeadline,
      @NonNull Button runtasticPermissionRevertButton,
      @NonNull TextView runtasticPermissionVisualisation,
      @NonNull Button runtasticSettingsButton) {
    this.rootView = rootView;
    this.runtasticPermissionDescription = runtasticPermissionDescription;
    this.runtasticPermissionHeadline = runtasticPermissionHeadline;
    this.runtasticPermissionRevertButton = runtasticPermissionRevertButton;
    this.runtasticPermissionVisualisation = runtasticPermissionVisualisation;
    this.runtasticSettingsButton = runtasticSettingsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same view that was passed to bind, cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static RuntasticPermissionRationaleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RuntasticPermissionRationaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attach stays false, so the inflater can build layout params from
    // the parent without attaching. Attaching, if asked for, happens through addView below. When
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_runtastic_permission_rationale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuntasticPermissionRationaleBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.runtastic_permission_description;
      // findChildViewById searches below the root, not the root itself, so a child with this id
      // nested in an inner group is still found.
      TextView runtasticPermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (runtasticPermissionDescription == null) {
        break missingId;
      }

      id = R.id.runtastic_permission_headline;
      TextView runtasticPermissionHeadline = ViewBindings.findChildViewById(rootView, id);
      if (runtasticPermissionHeadline == null) {
        break missingId;
      }

      id = R.id.runtasticPermissionRevertButton;
      Button runtasticPermissionRevertButton = ViewBindings.findChildViewById(rootView, id);
      if (runtasticPermissionRevertButton == null) {
        break missingId;
      }

      id = R.id.runtastic_permission_visualisation;
      TextView runtasticPermissionVisualisation = ViewBindings.findChildViewById(rootView, id);
      if (runtasticPermissionVisualisation == null) {
        break missingId;
      }

      id = R.id.runtasticSettingsButton;
      Button runtasticSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (runtasticSettingsButton == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all five lookups succeed. A root of another
      // type therefore ends in a ClassCastException, not in the missing-id message.
      return new RuntasticPermissionRationaleBinding((ConstraintLayout) rootView,
          runtasticPermissionDescription, runtasticPermissionHeadline,
          runtasticPermissionRevertButton, runtasticPermissionVisualisation,
          runtasticSettingsButton);
    }
    // getResourceName turns the numeric id into its full name. For example, a missing headline
    // gives a message ending in id/runtastic_permission_headline.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported by throwing rather than returning null, which keeps the @NonNull promise
    // of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
