/*
 * Binding of adidas_options, the running start/stop and pause/resume choices that the action
 * button and custom action screens include (also named GestureOptionsBinding and
 * RunasticOptionsBinding there): the build's view binding step generates this class from the
 * layout; it looks the views up by id.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

/**
 * Unlike the data bindings, this class holds no variables or dirty state; it only keeps references
 * to the views.
 */
public final class AdidasOptionsBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton runningPauseResumeRadio;

  @NonNull
  public final RadioButton runningStartStopRadio;

  /**
   * rootView and radioGroup receive the same RadioGroup, because the layout's root is the group
   * itself.
   */
  private AdidasOptionsBinding(@NonNull RadioGroup rootView, @NonNull RadioGroup radioGroup, @NonNull RadioButton runningPauseResumeRadio, @NonNull RadioButton runningStartStopRadio) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.runningPauseResumeRadio = runningPauseResumeRadio;
    this.runningStartStopRadio = runningStartStopRadio;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static AdidasOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view only when asked, so bind always receives the
    // layout root.
    View root = inflater.inflate(R.layout.adidas_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdidasOptionsBinding bind(@NonNull View rootView) {
    // id holds the id being looked up, so a break out of the labelled block can report which view
    // was missing.
    int id;
    missingId: {
      id = R.id.runningPauseResumeRadio;
      RadioButton runningPauseResumeRadio = ViewBindings.findChildViewById(rootView, id);
      if (runningPauseResumeRadio == null) {
        break missingId;
      }

      id = R.id.runningStartStopRadio;
      RadioButton runningStartStopRadio = ViewBindings.findChildViewById(rootView, id);
      if (runningStartStopRadio == null) {
        break missingId;
      }

      // The root is cast to RadioGroup and passed for both the root and the group field.
      return new AdidasOptionsBinding((RadioGroup) rootView, (RadioGroup) rootView, runningPauseResumeRadio, runningStartStopRadio);
    }
    // getResourceName turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
