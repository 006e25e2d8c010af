/*
 * Data binding of fragment_eco_charging.xml, the eco charging screen: its switch and divider; the
 * fields are the layout's views, the concrete binding (EcoChargingBindingImpl) maps them.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

/**
 * Abstract base for the eco charging screen; instances come only from the static inflate and bind
 * methods, which let ViewDataBinding build the concrete binding for fragment_eco_charging and cast
 * it here.
 */
public abstract class EcoChargingBinding extends ViewDataBinding {
  @NonNull
  public final View ecoChargingDivider;

  @NonNull
  public final SwitchCompat ecoChargingToggle;

  /**
   * The concrete binding passes the views it found and its count of observed local fields;
   * EcoChargingBindingImpl passes 0, the divider first and then the switch.
   */
  protected EcoChargingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View ecoChargingDivider,
      SwitchCompat ecoChargingToggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ecoChargingDivider = ecoChargingDivider;
    this.ecoChargingToggle = ecoChargingToggle;
  }

  @NonNull
  public static EcoChargingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component and defers to the deprecated overload that carries the
    // layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EcoChargingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_eco_charging into root as attachToRoot says; the cast requires the layout
    // to map to this binding.
    return ViewDataBinding.<EcoChargingBinding>inflateInternal(inflater, R.layout.fragment_eco_charging, root, attachToRoot, component);
  }

  @NonNull
  public static EcoChargingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EcoChargingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so nothing is attached and no parent layout params apply.
    return ViewDataBinding.<EcoChargingBinding>inflateInternal(inflater, R.layout.fragment_eco_charging, null, false, component);
  }

  public static EcoChargingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EcoChargingBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view that is the root of fragment_eco_charging, or the cast fails.
    return (EcoChargingBinding)bind(component, view, R.layout.fragment_eco_charging);
  }
}
