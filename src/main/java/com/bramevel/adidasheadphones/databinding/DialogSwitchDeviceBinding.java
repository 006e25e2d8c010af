/*
 * Binds the switch-device dialog layout, whose ConstraintLayout root holds a FrameLayout
 * container. inflate produces the view detached, adds it to the parent when asked, and passes it
 * to bind. bind needs only one child lookup. The constraintLayout field is the root itself, so it
 * and getRoot always return the same object.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class DialogSwitchDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout modalFragmentContainer;

  @NonNull
  public final ConstraintLayout constraintLayout;

  private DialogSwitchDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout modalFragmentContainer, @NonNull ConstraintLayout constraintLayout) {
    this.rootView = rootView;
    this.modalFragmentContainer = modalFragmentContainer;
    this.constraintLayout = constraintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSwitchDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSwitchDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so root is this layout and not the parent; attaching happens below only
    // on request.
    View root = inflater.inflate(R.layout.dialog_switch_device, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSwitchDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Only modalFragmentContainer can be missing, so the error path always names that id.
    missingId: {
      id = R.id.modalFragmentContainer;
      FrameLayout modalFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalFragmentContainer == null) {
        break missingId;
      }

      // No lookup is made here: the root view is the ConstraintLayout, so this value is never null
      // and needs no break.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      return new DialogSwitchDeviceBinding((ConstraintLayout) rootView, modalFragmentContainer,
          constraintLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
