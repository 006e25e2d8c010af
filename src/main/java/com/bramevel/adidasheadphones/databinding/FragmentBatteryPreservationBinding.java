/*
 * Gives typed access to the views of the battery preservation layout: a circle view, a discrete
 * slider and three included rows, each held as its own BatteryPreservationBinding. Every static
 * factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_battery_preservation, and the library mapper decides which concrete subclass
 * instance comes back. The view model field is left for a subclass to fill through the abstract
 * setter, and getViewModel only reads it back.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.batterypreservation.BatteryPreservationViewModel;
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationCircleView;
import com.bramevel.uicomponents.dragablelevelcontrol.CustomDiscreteSlider;

public abstract class FragmentBatteryPreservationBinding extends ViewDataBinding {
  @NonNull
  public final BatteryPreservationCircleView batteryPreservationCircle;

  @NonNull
  public final CustomDiscreteSlider batteryPreservationSlider;

  /**
   * The three rows share one binding type, so which row is which depends only on the slot order
   * that the concrete constructor passes in.
   */
  @NonNull
  public final BatteryPreservationBinding maxChargeLimit;

  @NonNull
  public final BatteryPreservationBinding chargingSpeed;

  @NonNull
  public final BatteryPreservationBinding temperatureLimit;

  @Bindable
  protected BatteryPreservationViewModel viewModel;

  protected FragmentBatteryPreservationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BatteryPreservationCircleView batteryPreservationCircle,
      CustomDiscreteSlider batteryPreservationSlider, BatteryPreservationBinding maxChargeLimit,
      BatteryPreservationBinding chargingSpeed, BatteryPreservationBinding temperatureLimit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryPreservationCircle = batteryPreservationCircle;
    this.batteryPreservationSlider = batteryPreservationSlider;
    this.maxChargeLimit = maxChargeLimit;
    this.chargingSpeed = chargingSpeed;
    this.temperatureLimit = temperatureLimit;
  }

  @Nullable
  public BatteryPreservationViewModel getViewModel() {
    // Returns null until a subclass has stored a view model.
    return viewModel;
  }

  public abstract void setViewModel(@Nullable BatteryPreservationViewModel viewModel);

  @NonNull
  public static FragmentBatteryPreservationBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the component overload, which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBatteryPreservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentBatteryPreservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root, but the binding is still what
    // comes back.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_battery_preservation, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentBatteryPreservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_battery_preservation, null, false, component);
  }

  public static FragmentBatteryPreservationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBatteryPreservationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the mapper resolves this layout id to a subclass of this class, so
    // view must be the root of this layout.
    return (FragmentBatteryPreservationBinding)ViewDataBinding.bind(component, view, R.layout.fragment_battery_preservation);
  }
}
