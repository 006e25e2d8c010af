/*
 * Binding of custom_discrete_slider, the title, icons, bar and label of CustomDiscreteSlider: the
 * build's view binding step generates this class from the layout; it looks the views up by id.
 */
package com.bramevel.uicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.uicomponents.R;

/**
 * Each field refers to a view inside the layout, all found once in bind. The class holds no other
 * state.
 */
public final class CustomDiscreteSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final SeekBar level;

  @NonNull
  public final ImageView rightIcon;

  /**
   * Private, so only bind builds an instance, after each lookup has found its view.
   */
  private CustomDiscreteSliderBinding(@NonNull LinearLayout rootView, @NonNull TextView itemTitle, @NonNull TextView label, @NonNull ImageView leftIcon, @NonNull SeekBar level, @NonNull ImageView rightIcon) {
    this.rootView = rootView;
    this.itemTitle = itemTitle;
    this.label = label;
    this.leftIcon = leftIcon;
    this.level = level;
    this.rightIcon = rightIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDiscreteSliderBinding inflateWithAttachment(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets parent's layout params.
    // Attaching happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_discrete_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDiscreteSliderBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a failure it still holds the id that was not found.
    int id;
    // Lookups run in a fixed order, from itemTitle to rightIcon, and the first missing one ends
    // the block. Later views are not searched.
    missingId: {
      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.level;
      // level must be a SeekBar in the layout: the lookup result is cast to the variable's type,
      // so another view type fails with ClassCastException.
      SeekBar level = ViewBindings.findChildViewById(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // Only the root is cast here, and it must be a LinearLayout.
      return new CustomDiscreteSliderBinding((LinearLayout) rootView, itemTitle, label, leftIcon, level, rightIcon);
    }
    // Reached only by a break. The resource name of the missing id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
