/*
 * Declares the binding for the list_item_device row: an action button of the app's DefaultButton
 * type, a progress bar, a device image and a name text view. All four are final fields set once in
 * the constructor. The row binds no variables, so list code updates the views through these
 * fields. The inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.list_item_device, using DataBindingUtil's default component when none is given, and the
 * bind overloads wrap an already inflated row.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.views.DefaultButton;

public abstract class ListItemDeviceBinding extends ViewDataBinding {
  /**
   * Typed as DefaultButton rather than Button, so the view in the layout must be that class or the
   * cast in the subclass fails.
   */
  @NonNull
  public final DefaultButton actionButton;

  /**
   * Exposed so list code can show or hide progress itself; nothing in the binding changes it.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final TextView deviceName;

  protected ListItemDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DefaultButton actionButton, ProgressBar progressBar, ImageView deviceImage,
      TextView deviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.progressBar = progressBar;
    this.deviceImage = deviceImage;
    this.deviceName = deviceName;
  }

  @NonNull
  public static ListItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and inflates with no parent, so the row has no container layout
    // params.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // List adapters usually pass the parent with attachToRoot false, so the row gets the parent's
    // layout params but is left for the list to add.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ListItemDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.list_item_device, null, false, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static ListItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot true would add the row to root at once, which a recycling list does not expect.
    return (ListItemDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.list_item_device, root, attachToRoot, bindingComponent);
  }

  public static ListItemDeviceBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemDeviceBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view was inflated from list_item_device.
    return (ListItemDeviceBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.list_item_device);
  }
}
