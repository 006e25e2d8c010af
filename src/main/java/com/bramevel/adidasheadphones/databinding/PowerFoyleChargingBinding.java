/*
 * Looks up the five child views of the fragment_power_foyle_charging layout by id and holds them
 * in a plain view binding with no data binding or observers. Both inflate forms end in bind, which
 * checks every required view in a fixed order and fails on the first one absent. The root view
 * must be a ConstraintLayout, since it is cast when the binding is built.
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

public final class PowerFoyleChargingBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView powerfoyleChargingImage;

  @NonNull
  public final TextView powerfoyleContent;

  @NonNull
  public final TextView powerfoyleHeadline;

  @NonNull
  public final ImageView powerfoyleLogo;

  private PowerFoyleChargingBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView powerfoyleChargingImage, @NonNull TextView powerfoyleContent,
      @NonNull TextView powerfoyleHeadline, @NonNull ImageView powerfoyleLogo) {
    this.rootView = rootView;
    this.divider = divider;
    this.powerfoyleChargingImage = powerfoyleChargingImage;
    this.powerfoyleContent = powerfoyleContent;
    this.powerfoyleHeadline = powerfoyleHeadline;
    this.powerfoyleLogo = powerfoyleLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerFoyleChargingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerFoyleChargingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params; attaching is done by
    // hand below, so parent must be non-null when attachToParent is true or addView is called on
    // null.
    View root = inflater.inflate(R.layout.fragment_power_foyle_charging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerFoyleChargingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any missing view breaks out of this labeled block with id still holding the id just tried,
    // so the code after the block runs only on failure.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.powerfoyle_charging_image;
      ImageView powerfoyleChargingImage = ViewBindings.findChildViewById(rootView, id);
      if (powerfoyleChargingImage == null) {
        break missingId;
      }

      id = R.id.powerfoyle_content;
      TextView powerfoyleContent = ViewBindings.findChildViewById(rootView, id);
      if (powerfoyleContent == null) {
        break missingId;
      }

      id = R.id.powerfoyle_headline;
      TextView powerfoyleHeadline = ViewBindings.findChildViewById(rootView, id);
      if (powerfoyleHeadline == null) {
        break missingId;
      }

      id = R.id.powerfoyle_logo;
      ImageView powerfoyleLogo = ViewBindings.findChildViewById(rootView, id);
      if (powerfoyleLogo == null) {
        break missingId;
      }

      return new PowerFoyleChargingBinding((ConstraintLayout) rootView, divider,
          powerfoyleChargingImage, powerfoyleContent, powerfoyleHeadline, powerfoyleLogo);
    }
    // getResourceName turns the id into its full resource name for the message; e.g. if the
    // headline is absent, id is R.id.powerfoyle_headline and the logo is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
