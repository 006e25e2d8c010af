/*
 * Abstract binding for list_item_battery_preservation. It holds a divider, an icon, title and
 * subtitle text views, a battery label, and two bindable strings, title and subtitle. The static
 * factories inflate or bind that layout through ViewDataBinding, and the short forms use
 * DataBindingUtil's default component. The getters read mTitle and mSubtitle directly. Nothing in
 * this class assigns those fields, so they stay null unless a setter implementation or other
 * package code writes them.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class BatteryPreservationBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleView;

  @Bindable
  protected String mTitle;

  @NonNull
  public final TextView subtitleView;

  /**
   * Bindable like mTitle, and likewise never assigned inside this class.
   */
  @Bindable
  protected String mSubtitle;

  @NonNull
  public final TextView batteryLabel;

  /**
   * The views must arrive in layout order. titleView, subtitleView and batteryLabel are all
   * TextViews, so a swapped argument would still compile.
   */
  protected BatteryPreservationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView icon, TextView titleView, TextView subtitleView,
      TextView batteryLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.icon = icon;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.batteryLabel = batteryLabel;
  }

  @NonNull
  public static BatteryPreservationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BatteryPreservationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached tree that the caller must add
    // itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_battery_preservation, null, false, component);
  }

  @NonNull
  public static BatteryPreservationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BatteryPreservationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_battery_preservation, root, attachToRoot, component);
  }

  public static BatteryPreservationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BatteryPreservationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a list_item_battery_preservation layout.
    return (BatteryPreservationBinding) ViewDataBinding.bind(component, view, R.layout.list_item_battery_preservation);
  }

  @Nullable
  public String getTitle() {
    // Returns whatever was last stored in mTitle, which is null if nothing has been stored.
    return mTitle;
  }

  @Nullable
  public String getSubtitle() {
    return mSubtitle;
  }

  /**
   * This setter has no body here, so the concrete class decides how the title reaches titleView.
   */
  public abstract void setTitle(@Nullable String title);

  public abstract void setSubtitle(@Nullable String subtitle);
}
