/*
 * Declares the binding for the activity_bt_off layout: one button and two text views, held in
 * final fields set once by the constructor. The layout has no bindable variables, so callers only
 * reach the views through these fields. The static inflate overloads pass the default
 * DataBindingUtil component when none is given and end in ViewDataBinding.inflateInternal with
 * R.layout.activity_bt_off. The bind overloads wrap an already inflated view of that same layout.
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

public abstract class BtOffBinding extends ViewDataBinding {
  /**
   * Public and final, so callers attach listeners directly; the binding itself never touches it
   * after construction.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  protected BtOffBinding(Object _bindingComponent, View _root, int _localFieldCount, Button button,
      TextView firstText, TextView secondText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @NonNull
  public static BtOffBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the deprecated overload with the default component, which inflates with no
    // parent and does not attach.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BtOffBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BtOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent means the inflated root gets no layout params from a container.
    return (BtOffBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_bt_off, null, false, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static BtOffBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    // Passing attachToRoot true adds the view to root at once; root must then be non-null.
    return (BtOffBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_bt_off, root, attachToRoot, bindingComponent);
  }

  public static BtOffBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BtOffBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view was inflated from activity_bt_off.
    return (BtOffBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.activity_bt_off);
  }
}
