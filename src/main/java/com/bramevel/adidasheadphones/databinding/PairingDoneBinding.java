/*
 * Declares the binding for the fragment_pairing_done layout: three text views held in final fields
 * and assigned once in the constructor. No variables are bound, so callers set the texts through
 * these fields. All inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.fragment_pairing_done, and those without a component substitute DataBindingUtil's
 * default one. The bind overloads wrap an existing view of the same layout instead of inflating a
 * new one.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class PairingDoneBinding extends ViewDataBinding {
  /**
   * Exposed directly, since the layout binds no variable that could set its text.
   */
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  protected PairingDoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView firstText, TextView secondText, TextView thirdText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @NonNull
  public static PairingDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and goes on to inflate with no parent and no attach.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PairingDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the parent lets the root pick up that container's layout params.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PairingDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and false, the returned root is detached and has no container layout
    // params.
    return (PairingDoneBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pairing_done, null, false, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static PairingDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true, the view joins root at once, so root must be non-null.
    return (PairingDoneBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pairing_done, root, attachToRoot, bindingComponent);
  }

  public static PairingDoneBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PairingDoneBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view was inflated from fragment_pairing_done.
    return (PairingDoneBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_pairing_done);
  }
}
