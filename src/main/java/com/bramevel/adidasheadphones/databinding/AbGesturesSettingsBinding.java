/*
 * Abstract binding for fragment_ab_gestures_settings. It holds four radio buttons in a RadioGroup,
 * a gesture title, and two included layouts exposed as GestureOptionsBinding and
 * SpotifyOptionsBinding. It declares no bindable variables, so callers read and change the radio
 * state through these fields. Every static factory ends in ViewDataBinding.inflateInternal or bind
 * with that layout id, and the short forms use DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class AbGesturesSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton firstRadio;

  @NonNull
  public final RadioGroup gestureGroup;

  @NonNull
  public final RadioButton secondRadio;

  @NonNull
  public final RadioButton thirdRadio;

  @NonNull
  public final RadioButton fourthRadio;

  /**
   * The included layout is exposed as its own binding, so its views are reached through that
   * object's fields rather than by lookup.
   */
  @NonNull
  public final AdidasOptionsBinding settingsInclude;

  /**
   * Despite its name, this field holds the SpotifyOptionsBinding include, while settingsInclude
   * holds the GestureOptionsBinding one.
   */
  @NonNull
  public final SpotifyOptionsBinding gestureSettingsInclude;

  @NonNull
  public final TextView gestureTitle;

  /**
   * The arguments must match the field order. The four radio buttons share one type and the two
   * includes differ only by binding type, so swapping two radio buttons would compile and bind the
   * wrong view.
   */
  protected AbGesturesSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton firstRadio, RadioGroup gestureGroup, RadioButton secondRadio,
      RadioButton thirdRadio, RadioButton fourthRadio, AdidasOptionsBinding settingsInclude,
      SpotifyOptionsBinding gestureSettingsInclude, TextView gestureTitle) {
    // _localFieldCount sets how many observed fields the base class tracks for change callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.firstRadio = firstRadio;
    this.gestureGroup = gestureGroup;
    this.secondRadio = secondRadio;
    this.thirdRadio = thirdRadio;
    this.fourthRadio = fourthRadio;
    this.settingsInclude = settingsInclude;
    this.gestureSettingsInclude = gestureSettingsInclude;
    this.gestureTitle = gestureTitle;
  }

  @NonNull
  public static AbGesturesSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AbGesturesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached tree, and no parent layout
    // parameters are applied.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ab_gestures_settings, null, false, component);
  }

  @NonNull
  public static AbGesturesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The short overload forwards with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AbGesturesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root at once.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ab_gestures_settings, root, attachToRoot, component);
  }

  public static AbGesturesSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AbGesturesSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_ab_gestures_settings layout.
    return (AbGesturesSettingsBinding) ViewDataBinding.bind(component, view, R.layout.fragment_ab_gestures_settings);
  }
}
