/*
 * Plain binding for spinnable_label that holds a text view and a progress bar under a given root.
 * inflate adds the layout into parent and then binds against parent, so getRoot returns the parent
 * rather than a new view. bind passes each id with rootView to ViewBindings.findChildViewById, in order. If a result is
 * null, it throws NullPointerException naming that resource.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.R;

public final class SpinnableLabelBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView spinnableLabel;

  @NonNull
  public final ProgressBar spinnableSpinner;

  private SpinnableLabelBinding(@NonNull View rootView, @NonNull TextView spinnableLabel,
      @NonNull ProgressBar spinnableSpinner) {
    this.rootView = rootView;
    this.spinnableLabel = spinnableLabel;
    this.spinnableSpinner = spinnableSpinner;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnableLabelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The null check runs despite the annotation, because nothing at compile time stops a caller
    // from passing null.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to parent, which is why parent, not the
    // inflated view, is then bound.
    inflater.inflate(R.layout.spinnable_label, parent);
    return bind(parent);
  }

  @NonNull
  public static SpinnableLabelBinding bind(@NonNull View rootView) {
    // id holds the view that was looked up last, so a failed lookup can be reported
    int id;
    // A break out of this labelled block skips the constructor and falls through to the error
    // report below.
    missingId: {
      id = R.id.spinnable_label;
      TextView spinnableLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (spinnableLabel == null) {
        break missingId;
      }

      id = R.id.spinnable_spinner;
      ProgressBar spinnableSpinner = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (spinnableSpinner == null) {
        break missingId;
      }

      // This is reached only when both results are non-null.
      return new SpinnableLabelBinding(rootView, spinnableLabel, spinnableSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the label is found but the spinner is not, id still holds
    // R.id.spinnable_spinner, so the message names that resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
