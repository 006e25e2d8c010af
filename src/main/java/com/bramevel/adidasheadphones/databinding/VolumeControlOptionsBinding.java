/*
 * Binding of volume_control_options, the volume up/down choices the custom action details include:
 * the build's view binding step generates this class from the layout; it looks the views up by id.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

/**
 * The constructor is private, so bind is the only way to get an instance. inflate also goes
 * through bind.
 */
public final class VolumeControlOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton volumeDownButton;

  @NonNull
  public final RadioButton volumeUpButton;

  private VolumeControlOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionText, @NonNull RadioGroup radioGroup, @NonNull RadioButton volumeDownButton, @NonNull RadioButton volumeUpButton) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.radioGroup = radioGroup;
    this.volumeDownButton = volumeDownButton;
    this.volumeUpButton = volumeUpButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeControlOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, then adds the view by hand, so bind gets the
    // layout root and not the parent. If attachToParent is true, parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.volume_control_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeControlOptionsBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it names the first view
    // that is missing.
    int id;
    // Any null lookup breaks out of this block to the throw below. Reaching the return means all
    // four views were found.
    missingId: {
      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.volumeDownButton;
      RadioButton volumeDownButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDownButton == null) {
        break missingId;
      }

      id = R.id.volumeUpButton;
      RadioButton volumeUpButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeUpButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root type throws
      // ClassCastException.
      return new VolumeControlOptionsBinding((LinearLayout) rootView, descriptionText, radioGroup, volumeDownButton, volumeUpButton);
    }
    // Turns the numeric id into its resource name for the message. For example, if the radioGroup
    // lookup failed, the message names the radioGroup id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
