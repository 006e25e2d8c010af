/*
 * Holds typed references to the battery-status layout's icon, progress bar and two text views, and
 * offers static ways to obtain a binding. The inflate overloads inflate R.layout.battery_status
 * through ViewDataBinding.inflateInternal. The bind overloads attach to a view that is already
 * inflated. The short forms pass DataBindingUtil.getDefaultComponent() on to the longer forms.
 * Subclasses supply the concrete constructor and the rebind logic.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

/**
 * Abstract, so the inflate and bind calls return whichever concrete subclass the data binding
 * library maps to this layout.
 */
abstract public class BatteryStatusBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.ImageView batteryIcon;
  @NonNull
  public final android.widget.ProgressBar batteryProgress;
  @NonNull
  public final android.widget.TextView batteryPercent;
  @NonNull
  public final android.widget.TextView batteryStatus;

  /**
   * Each view is stored once and never reassigned, so a binding stays tied to the views it was
   * built with.
   */
  protected BatteryStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView batteryIcon, android.widget.ProgressBar batteryProgress,
      android.widget.TextView batteryPercent, android.widget.TextView batteryStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryIcon = batteryIcon;
    this.batteryProgress = batteryProgress;
    this.batteryPercent = batteryPercent;
    this.batteryStatus = batteryStatus;
  }

  /**
   * Inflates without a parent, so layout parameters from a container are not applied.
   */
  @NonNull
  public static BatteryStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null root with attachToRoot false returns a detached view tree.
    return ViewDataBinding.<BatteryStatusBinding>inflateInternal(inflater, R.layout.battery_status, null, false, bindingComponent);
  }

  /**
   * With a root and attachToRoot true, the inflated view is added to root. With false, root only
   * supplies layout parameters.
   */
  @NonNull
  public static BatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<BatteryStatusBinding>inflateInternal(inflater, R.layout.battery_status, root, attachToRoot, bindingComponent);
  }

  /**
   * Binds to an existing view using the default binding component.
   */
  public static BatteryStatusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BatteryStatusBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id tells the library which binding class to create, and the result is cast to
    // this type.
    return (BatteryStatusBinding)bind(bindingComponent, view, R.layout.battery_status);
  }
}
