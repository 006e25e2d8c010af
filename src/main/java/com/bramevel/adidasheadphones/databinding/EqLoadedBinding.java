/*
 * Gives direct references to the views of the fragment_eq_loaded layout: five equalizer bars, each
 * wrapped in its own SoundProfileBarBinding, a preset NumberPicker and the root ConstraintLayout.
 * inflateView and inflateViewInGroup both end in bindView, which looks up every required child by
 * ID and passes the results to the private constructor. If any required child is absent, bindView
 * throws a NullPointerException that names the missing resource. A layout edit that drops or
 * renames one of these IDs therefore fails as soon as the layout is bound, not on first use of the
 * field.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramevel.adidasheadphones.R;

public final class EqLoadedBinding implements androidx.viewbinding.ViewBinding {

  @androidx.annotation.NonNull
  private final ConstraintLayout rootLayout;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqBassBar;

  @androidx.annotation.NonNull
  public final ConstraintLayout containerLayout;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqLowBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqMidBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqTrebleBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqUpperBar;

  @androidx.annotation.NonNull
  public final NumberPicker presetPicker;

  /**
   * Private, so bindView is the only way to get an instance, and every field is set once and never
   * reassigned.
   */
  private EqLoadedBinding(@androidx.annotation.NonNull ConstraintLayout rootLayout,
      @androidx.annotation.NonNull SoundProfileBarBinding eqBassBar,
      @androidx.annotation.NonNull ConstraintLayout containerLayout,
      @androidx.annotation.NonNull SoundProfileBarBinding eqLowBar,
      @androidx.annotation.NonNull SoundProfileBarBinding eqMidBar,
      @androidx.annotation.NonNull SoundProfileBarBinding eqTrebleBar,
      @androidx.annotation.NonNull SoundProfileBarBinding eqUpperBar,
      @androidx.annotation.NonNull NumberPicker presetPicker) {
    this.rootLayout = rootLayout;
    this.eqBassBar = eqBassBar;
    this.containerLayout = containerLayout;
    this.eqLowBar = eqLowBar;
    this.eqMidBar = eqMidBar;
    this.eqTrebleBar = eqTrebleBar;
    this.eqUpperBar = eqUpperBar;
    this.presetPicker = presetPicker;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @androidx.annotation.NonNull
  public static EqLoadedBinding inflateView(@androidx.annotation.NonNull LayoutInflater inflater) {
    // A null parent means the root element's layout_ attributes get no parent LayoutParams, and
    // the view is not attached anywhere.
    return inflateViewInGroup(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static EqLoadedBinding inflateViewInGroup(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attach set to false and added by hand afterwards, so
    // bindView always receives the layout's own root and not the parent. parent must be non-null
    // whenever attachToParent is true.
    View view = inflater.inflate(R.layout.fragment_eq_loaded, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bindView(view);
  }

  @androidx.annotation.NonNull
  public static EqLoadedBinding bindView(@androidx.annotation.NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed, which the error message needs.
    int id;
    // Every failed lookup breaks out of this block to the throw below; the only way to return
    // normally is for all six lookups to succeed.
    missingId: {
      id = R.id.eqBassBar;
      View eqBassBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eqBassBar == null) {
        break missingId;
      }
      SoundProfileBarBinding binding_eqBassBar = SoundProfileBarBinding.bind(eqBassBar);

      // The root itself needs no lookup; the cast assumes the layout's top element is a
      // ConstraintLayout and throws ClassCastException otherwise.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;
      id = R.id.eqLowBar;
      View eqLowBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eqLowBar == null) {
        break missingId;
      }
      SoundProfileBarBinding binding_eqLowBar = SoundProfileBarBinding.bind(eqLowBar);

      id = R.id.eqMidBar;
      View eqMidBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eqMidBar == null) {
        break missingId;
      }
      SoundProfileBarBinding binding_eqMidBar = SoundProfileBarBinding.bind(eqMidBar);

      id = R.id.eqTrebleBar;
      View eqTrebleBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eqTrebleBar == null) {
        break missingId;
      }
      SoundProfileBarBinding binding_eqTrebleBar = SoundProfileBarBinding.bind(eqTrebleBar);

      id = R.id.eqUpperBar;
      View eqUpperBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (eqUpperBar == null) {
        break missingId;
      }
      SoundProfileBarBinding binding_eqUpperBar = SoundProfileBarBinding.bind(eqUpperBar);

      id = R.id.presetPicker;
      // The lookup result is cast before the null check, so a view with this ID of another type
      // fails with ClassCastException rather than the missing-view error.
      NumberPicker presetPicker = (NumberPicker) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (presetPicker == null) {
        break missingId;
      }

      return new EqLoadedBinding((ConstraintLayout) rootView, binding_eqBassBar,
          containerLayout, binding_eqLowBar, binding_eqMidBar, binding_eqTrebleBar,
          binding_eqUpperBar, presetPicker);
    }
    // Example: if eqMidBar is absent, id still holds R.id.eqMidBar, and getResourceName returns
    // the full "package:id/eqMidBar" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
