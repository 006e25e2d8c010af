/*
 * Binds the sound profile bar layout: a header, a text value and an EQSoundBar under a
 * LinearLayout root. inflate creates the views without attaching them, adds them to the parent
 * only on request, and calls bind. bind resolves eqHeader, eqTextValue and eqValue in that order.
 * It either returns a binding with all three set or throws for the first missing id.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.views.EQSoundBar;

public final class SoundProfileBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eqHeader;

  @NonNull
  public final TextView eqTextValue;

  @NonNull
  public final EQSoundBar eqValue;

  private SoundProfileBarBinding(@NonNull LinearLayout rootView, @NonNull TextView eqHeader,
      @NonNull TextView eqTextValue, @NonNull EQSoundBar eqValue) {
    this.rootView = rootView;
    this.eqHeader = eqHeader;
    this.eqTextValue = eqTextValue;
    this.eqValue = eqValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundProfileBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundProfileBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root; attaching happens below.
    View root = inflater.inflate(R.layout.sound_profile_bar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundProfileBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.eqHeader;
      TextView eqHeader = ViewBindings.findChildViewById(rootView, id);
      if (eqHeader == null) {
        break missingId;
      }

      id = R.id.eqTextValue;
      TextView eqTextValue = ViewBindings.findChildViewById(rootView, id);
      if (eqTextValue == null) {
        break missingId;
      }

      id = R.id.eqValue;
      // The lookup is generic. A view with this id that is not an EQSoundBar therefore fails with
      // ClassCastException at this assignment, before the null check.
      EQSoundBar eqValue = ViewBindings.findChildViewById(rootView, id);
      if (eqValue == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException for any other root type.
      return new SoundProfileBarBinding((LinearLayout) rootView, eqHeader, eqTextValue, eqValue);
    }
    // id names the failed lookup. For example, it is eqTextValue if the header was found but the
    // text value was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
