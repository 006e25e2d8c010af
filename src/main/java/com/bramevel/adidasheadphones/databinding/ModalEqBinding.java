/*
 * Gives typed access to the views of the fragment_modal_eq_loaded layout: a close image, an edit
 * text, a preset NumberPicker and a list header, plus the root. Both inflate methods end in bind,
 * which finds each child by id in order and throws with the resource name of the first one
 * missing. containerLayout is not looked up, because it is the root itself.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class ModalEqBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView editButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final NumberPicker presetPicker;

  @NonNull
  public final TextView presetListHeader;

  /**
   * The constructor is private so that only bind, which has checked every view, creates instances.
   */
  private ModalEqBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView editButton, @NonNull ConstraintLayout containerLayout,
      @NonNull NumberPicker presetPicker, @NonNull TextView presetListHeader) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.editButton = editButton;
    this.containerLayout = containerLayout;
    this.presetPicker = presetPicker;
    this.presetListHeader = presetListHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalEqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalEqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false so that it returns the layout's own root for bind. Attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.fragment_modal_eq_loaded, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalEqBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    int id;
    // Any failed lookup breaks out of this block to the shared error path. Only the return at the
    // end avoids it.
    missingId: {
      id = R.id.closeEQ;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.editEQ;
      TextView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // No lookup takes place here, so id still holds R.id.editEQ, and a root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view exception.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.modalPresetPicker;
      NumberPicker presetPicker = ViewBindings.findChildViewById(rootView, id);
      if (presetPicker == null) {
        break missingId;
      }

      id = R.id.presetListHeader;
      TextView presetListHeader = ViewBindings.findChildViewById(rootView, id);
      if (presetListHeader == null) {
        break missingId;
      }

      // rootView is passed both as the private root and as containerLayout, so getRoot() and
      // containerLayout refer to the same view.
      return new ModalEqBinding((ConstraintLayout) rootView, closeButton, editButton,
          containerLayout, presetPicker, presetListHeader);
    }
    // This line runs only after a break. id holds the lookup that failed, for example
    // R.id.modalPresetPicker if the picker is absent, and getResourceName turns it into the name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
