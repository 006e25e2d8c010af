/*
 * Binding of anc_toggle, the three buttons of ANCToggle in their group: the build's view binding
 * step generates this class from the layout; it looks the views up by id.
 */
package com.bramevel.uicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.uicomponents.customradiobutton.UserSelectionRadioButton;
import com.bramevel.uicomponents.R;

public final class AncToggleBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  /**
   * This is the same object as the root: the layout's root is itself the button group, so bind
   * takes it without a lookup.
   */
  @NonNull
  public final RadioGroup antcSwitchGroup;

  @NonNull
  public final UserSelectionRadioButton ancToggleAnc;

  @NonNull
  public final UserSelectionRadioButton ancToggleMonitor;

  @NonNull
  public final UserSelectionRadioButton ancToggleOff;

  /**
   * Private, so instances come only from bind, which has already checked every view.
   */
  private AncToggleBinding(@NonNull RadioGroup rootView, @NonNull RadioGroup antcSwitchGroup, @NonNull UserSelectionRadioButton ancToggleAnc, @NonNull UserSelectionRadioButton ancToggleMonitor, @NonNull UserSelectionRadioButton ancToggleOff) {
    this.rootView = rootView;
    this.antcSwitchGroup = antcSwitchGroup;
    this.ancToggleAnc = ancToggleAnc;
    this.ancToggleMonitor = ancToggleMonitor;
    this.ancToggleOff = ancToggleOff;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static AncToggleBinding inflateWithAttachment(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root its layout params from
    // parent. Passing attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.anc_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the three required buttons and throws if the layout lacks one.
    return bind(root);
  }

  @NonNull
  public static AncToggleBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a failed lookup can report which view is absent.
    int id;
    missingId: {
      id = R.id.ancToggleAnc;
      UserSelectionRadioButton ancToggleAnc = ViewBindings.findChildViewById(rootView, id);
      // Leaving the labelled block skips the constructor and falls through to the error below.
      if (ancToggleAnc == null) {
        break missingId;
      }

      id = R.id.ancToggleMonitor;
      UserSelectionRadioButton ancToggleMonitor = ViewBindings.findChildViewById(rootView, id);
      if (ancToggleMonitor == null) {
        break missingId;
      }

      id = R.id.ancToggleOff;
      UserSelectionRadioButton ancToggleOff = ViewBindings.findChildViewById(rootView, id);
      if (ancToggleOff == null) {
        break missingId;
      }

      // The root must be a RadioGroup, or this cast throws ClassCastException.
      return new AncToggleBinding((RadioGroup) rootView, (RadioGroup) rootView, ancToggleAnc, ancToggleMonitor, ancToggleOff);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
