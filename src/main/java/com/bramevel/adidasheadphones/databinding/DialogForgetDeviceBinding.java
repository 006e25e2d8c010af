/*
 * Abstract binding for the forget-device dialog layout that exposes a headline, a message, a
 * secondary text and a forget button as public fields. Static factories either inflate
 * R.layout.dialog_forget_device or bind an existing view of it. Overloads without a component pass
 * DataBindingUtil's default component along, so every route uses the same layout id. A subclass
 * supplies the four views through the protected constructor in the order headline, button,
 * message, secondary text.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class DialogForgetDeviceBinding extends ViewDataBinding {
  @NonNull
  public final TextView headlineText;

  @NonNull
  public final Button forgetButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView secondaryText;

  protected DialogForgetDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headlineText, Button forgetButton, TextView messageText, TextView secondaryText) {
    // Each view is kept in a public final field and stays fixed for the life of the binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.headlineText = headlineText;
    this.forgetButton = forgetButton;
    this.messageText = messageText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public static DialogForgetDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, going through the component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogForgetDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogForgetDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_forget_device, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogForgetDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_forget_device, null, false, component);
  }

  public static DialogForgetDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogForgetDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for this layout id extends this class.
    return (DialogForgetDeviceBinding)bind(component, view, R.layout.dialog_forget_device);
  }
}
