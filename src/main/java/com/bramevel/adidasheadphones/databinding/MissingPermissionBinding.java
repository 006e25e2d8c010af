/*
 * Declares the binding for the fragment_missing_permission layout: one button and two text views,
 * exposed as final fields set in the constructor. There are no bindable variables, so the binding
 * is only a typed handle on these views. The inflate overloads without a component fetch the
 * default one from DataBindingUtil and end in ViewDataBinding.inflateInternal with
 * R.layout.fragment_missing_permission. The bind overloads wrap a view that is already inflated
 * from that layout.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class MissingPermissionBinding extends ViewDataBinding {
  /**
   * Final, so callers can rely on the same view for the binding's whole life.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  protected MissingPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, TextView firstText, TextView secondText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @NonNull
  public static MissingPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, which ends in an inflate with no parent that does not
    // attach.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MissingPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent so the root view gets that parent's layout params.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MissingPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent means the root view keeps no container layout params.
    return (MissingPermissionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_missing_permission, null, false, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static MissingPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true, root must be non-null, as LayoutInflater requires.
    return (MissingPermissionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_missing_permission, root, attachToRoot, bindingComponent);
  }

  public static MissingPermissionBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MissingPermissionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view was inflated from fragment_missing_permission.
    return (MissingPermissionBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_missing_permission);
  }
}
