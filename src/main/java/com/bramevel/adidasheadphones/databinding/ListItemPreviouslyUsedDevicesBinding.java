/*
 * Holds the views of one row in a list of previously used devices: name, image, last-used text, a
 * divider, a remove icon, the row's ConstraintLayout and a progress bar. A row is created either
 * with inflate or by wrapping an already inflated row view with bind. Both paths end in
 * ViewDataBinding with R.layout.list_item_previously_used_devices. No variables are declared, so
 * whoever holds the binding fills the views directly.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class ListItemPreviouslyUsedDevicesBinding extends ViewDataBinding {
  @NonNull
  public final TextView deviceNameText;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final TextView lastUsedText;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView removeIcon;

  /**
   * This is a field apart from the root given to the constructor; the root itself is reached
   * through getRoot.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ProgressBar progressBar;

  protected ListItemPreviouslyUsedDevicesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView deviceNameText, ImageView deviceImage, TextView lastUsedText,
      View divider, ImageView removeIcon, ConstraintLayout itemLayout, ProgressBar progressBar) {
    // The base class receives the root and field count, and every view reference is stored
    // unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceNameText = deviceNameText;
    this.deviceImage = deviceImage;
    this.lastUsedText = lastUsedText;
    this.divider = divider;
    this.removeIcon = removeIcon;
    this.itemLayout = itemLayout;
    this.progressBar = progressBar;
  }

  @NonNull
  public static ListItemPreviouslyUsedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemPreviouslyUsedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot false applies the parent's layout parameters to the row
    // but leaves adding it to the caller, which is what a RecyclerView adapter needs.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemPreviouslyUsedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_previously_used_devices, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ListItemPreviouslyUsedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the row gets no layout parameters from a container until it is attached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_previously_used_devices, null, false, component);
  }

  public static ListItemPreviouslyUsedDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemPreviouslyUsedDevicesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must come from this layout for the cast to succeed.
    return (ListItemPreviouslyUsedDevicesBinding)ViewDataBinding.bind(component, view, R.layout.list_item_previously_used_devices);
  }
}
