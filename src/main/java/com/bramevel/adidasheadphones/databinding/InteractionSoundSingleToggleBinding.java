/*
 * Binds the interaction-sound toggle layout to typed fields, with no data expressions. inflate
 * always inflates detached, adds the root to the parent itself when asked, then hands off to bind.
 * bind looks up each required child by id and builds the object. A missing child ends in a
 * NullPointerException naming that id, so callers get either a fully filled binding or an
 * exception.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class InteractionSoundSingleToggleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat interactionSoundToggle;

  @NonNull
  public final View touchControlSoundDivider;

  private InteractionSoundSingleToggleBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat interactionSoundToggle, @NonNull View touchControlSoundDivider) {
    this.rootView = rootView;
    this.interactionSoundToggle = interactionSoundToggle;
    this.touchControlSoundDivider = touchControlSoundDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InteractionSoundSingleToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InteractionSoundSingleToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root. With true, LayoutInflater would
    // return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_interaction_sound_single_toggle, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InteractionSoundSingleToggleBinding bind(@NonNull View rootView) {
    // Always holds the id looked up last, so after a break it names the view that was missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path. Only a full
    // success returns from inside it.
    missingId: {
      id = R.id.interactionSoundToggle;
      SwitchCompat interactionSoundToggle = ViewBindings.findChildViewById(rootView, id);
      if (interactionSoundToggle == null) {
        break missingId;
      }

      id = R.id.touchControlSoundDivider;
      View touchControlSoundDivider = ViewBindings.findChildViewById(rootView, id);
      if (touchControlSoundDivider == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root throws
      // ClassCastException.
      return new InteractionSoundSingleToggleBinding((ConstraintLayout) rootView,
          interactionSoundToggle, touchControlSoundDivider);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example, a
    // missing divider reports touchControlSoundDivider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
