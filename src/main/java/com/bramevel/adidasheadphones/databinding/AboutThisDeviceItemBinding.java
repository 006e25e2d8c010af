/*
 * Binds item_about_this_device_settings, a row with a header text, a value text, a progress spinner
 * and an up-to-date indicator in a ConstraintLayout root. Both inflate forms produce a root that
 * the inflater leaves unattached and pass it to bind. bind checks the four children in order and
 * throws, naming the first missing id. The root appears both through getRoot() and as the layout
 * field, and both refer to the same object.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class AboutThisDeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final ImageView imageView;

  private AboutThisDeviceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull TextView headerText, @NonNull ProgressBar spinner,
      @NonNull TextView valueText, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.layout = layout;
    this.headerText = headerText;
    this.spinner = spinner;
    this.valueText = valueText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutThisDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutThisDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach. A true attachToParent adds the root with addView, so parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.item_about_this_device_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutThisDeviceItemBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout throws a ClassCastException here, before any child
    // lookup.
    ConstraintLayout layout = (ConstraintLayout) rootView;

    // Leaving the block early keeps the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.aboutThisDeviceItemHeader;
      // Field names differ from the ids: headerText comes from aboutThisDeviceItemHeader, spinner
      // from aboutThisDeviceItemSpinner and valueText from aboutThisDeviceItemValue, imageView from
      // aboutThisDeviceItemIndicator.
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.aboutThisDeviceItemSpinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.aboutThisDeviceItemValue;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.aboutThisDeviceItemIndicator;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Both ConstraintLayout arguments are the same root, because layout already holds the cast
      // from the start of bind.
      return new AboutThisDeviceItemBinding((ConstraintLayout) rootView, layout, headerText,
          spinner, valueText, imageView);
    }
    // For example, a missing spinner gives "Missing required view with ID: " followed by a name
    // ending in id/aboutThisDeviceItemSpinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
