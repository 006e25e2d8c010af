/*
 * View binding for a panel of three sound switches (ear detection, noise control and touch
 * control), each with a divider. It inflates R.layout.fragment_interaction_sound_multi_toggle,
 * then looks up all six child views by id and builds the binding only when every one is found.
 * Unlike the data-binding classes in this document, it keeps no dirty state and never rebinds. The
 * root must be a ConstraintLayout, which getRoot returns.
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

public final class InteractionSoundMultiToggleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat earDetectionSoundToggle;

  @NonNull
  public final View eardetectionSoundDivider;

  @NonNull
  public final View noiseControlSoundDivider;

  @NonNull
  public final SwitchCompat noiseControlSoundToggle;

  @NonNull
  public final View touchControlSoundDivider;

  @NonNull
  public final SwitchCompat touchControlSoundToggle;

  private InteractionSoundMultiToggleBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat earDetectionSoundToggle, @NonNull View eardetectionSoundDivider,
      @NonNull View noiseControlSoundDivider, @NonNull SwitchCompat noiseControlSoundToggle,
      @NonNull View touchControlSoundDivider, @NonNull SwitchCompat touchControlSoundToggle) {
    this.rootView = rootView;
    this.earDetectionSoundToggle = earDetectionSoundToggle;
    this.eardetectionSoundDivider = eardetectionSoundDivider;
    this.noiseControlSoundDivider = noiseControlSoundDivider;
    this.noiseControlSoundToggle = noiseControlSoundToggle;
    this.touchControlSoundDivider = touchControlSoundDivider;
    this.touchControlSoundToggle = touchControlSoundToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InteractionSoundMultiToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InteractionSoundMultiToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, so the parent only supplies
    // layout params, and then adds the view itself. A null parent with attachToParent true
    // therefore throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_interaction_sound_multi_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InteractionSoundMultiToggleBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names the missing view.
    int id;
    // Each null lookup breaks out of this block. Only when all six views are found does the return
    // inside run; otherwise control falls to the error below.
    missingId: {
      id = R.id.earDetectionSoundToggle;
      SwitchCompat earDetectionSoundToggle = ViewBindings.findChildViewById(rootView, id);
      if (earDetectionSoundToggle == null) {
        break missingId;
      }

      id = R.id.eardetectionSoundDivider;
      View eardetectionSoundDivider = ViewBindings.findChildViewById(rootView, id);
      if (eardetectionSoundDivider == null) {
        break missingId;
      }

      id = R.id.noiseControlSoundDivider;
      View noiseControlSoundDivider = ViewBindings.findChildViewById(rootView, id);
      if (noiseControlSoundDivider == null) {
        break missingId;
      }

      id = R.id.noiseControlSoundToggle;
      SwitchCompat noiseControlSoundToggle = ViewBindings.findChildViewById(rootView, id);
      if (noiseControlSoundToggle == null) {
        break missingId;
      }

      id = R.id.touchControlSoundDivider;
      View touchControlSoundDivider = ViewBindings.findChildViewById(rootView, id);
      if (touchControlSoundDivider == null) {
        break missingId;
      }

      id = R.id.touchControlSoundToggle;
      SwitchCompat touchControlSoundToggle = ViewBindings.findChildViewById(rootView, id);
      if (touchControlSoundToggle == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException.
      return new InteractionSoundMultiToggleBinding((ConstraintLayout) rootView,
          earDetectionSoundToggle, eardetectionSoundDivider, noiseControlSoundDivider,
          noiseControlSoundToggle, touchControlSoundDivider, touchControlSoundToggle);
    }
    // For example, if noiseControlSoundToggle is absent, id still holds
    // R.id.noiseControlSoundToggle, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
