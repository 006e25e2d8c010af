/*
 * Wraps a noise control options layout whose root is a LinearLayout. It holds a header, a
 * description, a divider, an off row with a checkbox and label, and two nested checkbox controls,
 * each bound through NoiseControlCheckboxBinding. bind looks up every required child in a fixed
 * order, stops at the first one missing and turns its ID into the exception message. inflate only
 * creates the view tree and delegates to bind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

/**
 * <p>This class is a ViewBinding wrapper over the layout file
 * {@code res/layout/noise_control_options.xml}.</p>
 */
public final class NoiseControlOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Wraps the view found with ID ancView rather than a view of its own class.
   */
  @NonNull
  public final NoiseControlCheckboxBinding ancControl;

  /**
   * Found under the ID actionItemDivider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView detailActionHeader;

  @NonNull
  public final TextView noiseActionDescription;

  /**
   * Set to the root itself, so this field and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout optionRow;

  @NonNull
  public final CheckBox offCheckbox;

  /**
   * Found under the ID offName.
   */
  @NonNull
  public final TextView offLabel;

  @NonNull
  public final ConstraintLayout offView;

  /**
   * Wraps the view found with ID transparencyView.
   */
  @NonNull
  public final NoiseControlCheckboxBinding transparencyControl;

  private NoiseControlOptionsBinding(@NonNull final LinearLayout rootView,
      @NonNull final NoiseControlCheckboxBinding ancControl, @NonNull final View divider,
      @NonNull final TextView detailActionHeader, @NonNull final TextView noiseActionDescription,
      @NonNull final LinearLayout optionRow, @NonNull final CheckBox offCheckbox,
      @NonNull final TextView offLabel, @NonNull final ConstraintLayout offView,
      @NonNull final NoiseControlCheckboxBinding transparencyControl) {
    this.rootView = rootView;
    this.ancControl = ancControl;
    this.divider = divider;
    this.detailActionHeader = detailActionHeader;
    this.noiseActionDescription = noiseActionDescription;
    this.optionRow = optionRow;
    this.offCheckbox = offCheckbox;
    this.offLabel = offLabel;
    this.offView = offView;
    this.transparencyControl = transparencyControl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoiseControlOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoiseControlOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand below. A null parent with attachToParent true fails on
    // addView.
    View root = inflater.inflate(R.layout.noise_control_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoiseControlOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order, and id always holds the ID of the last one tried. If both
    // off_checkbox and offName are missing, the message names off_checkbox, because the block is
    // left at the first null.
    missingId: {
      id = R.id.actionItemDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ancView;
      View ancView = ViewBindings.findChildViewById(rootView, id);
      if (ancView == null) {
        break missingId;
      }
      // The nested binding is made only after the view is found, so a missing ancView is reported
      // here rather than inside NoiseControlCheckboxBinding.
      NoiseControlCheckboxBinding ancControl = NoiseControlCheckboxBinding.bind(ancView);

      id = R.id.detail_action_header;
      TextView detailActionHeader = ViewBindings.findChildViewById(rootView, id);
      if (detailActionHeader == null) {
        break missingId;
      }

      id = R.id.noise_action_description;
      TextView noiseActionDescription = ViewBindings.findChildViewById(rootView, id);
      if (noiseActionDescription == null) {
        break missingId;
      }

      // No lookup is needed because the root is used directly. A root of another class throws
      // ClassCastException.
      LinearLayout optionRow = (LinearLayout) rootView;

      id = R.id.off_checkbox;
      CheckBox offCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (offCheckbox == null) {
        break missingId;
      }

      id = R.id.offName;
      TextView offLabel = ViewBindings.findChildViewById(rootView, id);
      if (offLabel == null) {
        break missingId;
      }

      id = R.id.offView;
      ConstraintLayout offView = ViewBindings.findChildViewById(rootView, id);
      if (offView == null) {
        break missingId;
      }

      id = R.id.transparencyView;
      View transparencyView = ViewBindings.findChildViewById(rootView, id);
      if (transparencyView == null) {
        break missingId;
      }
      NoiseControlCheckboxBinding transparencyControl = NoiseControlCheckboxBinding.bind(transparencyView);

      return new NoiseControlOptionsBinding((LinearLayout) rootView, ancControl, divider,
          detailActionHeader, noiseActionDescription, optionRow, offCheckbox, offLabel, offView,
          transparencyControl);
    }
    // getResourceName gives the full package:type/entry name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
