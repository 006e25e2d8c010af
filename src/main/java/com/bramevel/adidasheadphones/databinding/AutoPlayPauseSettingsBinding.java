/*
 * Binds the auto play/pause settings layout, exposing its switch container and SwitchCompat, and
 * holds an AutoPlayPauseViewModel as a bindable variable. The inflate overloads use
 * R.layout.fragment_auto_play_pause_settings, and the bind overloads attach to an existing view.
 * Each short form defaults the binding component through DataBindingUtil. Storing the view model
 * and reacting to it is left to the subclass's setViewModel.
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
import com.bramevel.adidasheadphones.ui.settings.autoPlayPause.AutoPlayPauseViewModel;

/**
 * Abstract: concrete subclasses hold the dirty tracking and apply the view model to the views.
 */
abstract public class AutoPlayPauseSettingsBinding extends ViewDataBinding {
  // views
  @NonNull
  public final View switchContainer;
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat autoPlaySwitch;
  // variables
  @Bindable
  protected AutoPlayPauseViewModel viewModel;

  /**
   * Both views are stored as final fields, and switchContainer is typed as a plain View.
   */
  protected AutoPlayPauseSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , View switchContainer, androidx.appcompat.widget.SwitchCompat autoPlaySwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchContainer = switchContainer;
    this.autoPlaySwitch = autoPlaySwitch;
  }

  /**
   * Subclasses store the model and schedule a rebind, and null is an accepted value.
   */
  public abstract void setViewModel(@Nullable AutoPlayPauseViewModel viewModel);

  /**
   * Returns whatever setViewModel last stored, or null before the first call.
   */
  @Nullable
  public AutoPlayPauseViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Inflates detached from any parent with the default component.
   */
  @NonNull
  public static AutoPlayPauseSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AutoPlayPauseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null root and false attach give a view tree with no parent.
    return ViewDataBinding.<AutoPlayPauseSettingsBinding>inflateInternal(inflater, R.layout.fragment_auto_play_pause_settings, null, false, bindingComponent);
  }

  /**
   * attachToRoot decides whether the inflated view is added to root or only takes its layout
   * parameters.
   */
  @NonNull
  public static AutoPlayPauseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AutoPlayPauseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Every inflate path ends here, with the component passed through unchanged.
    return ViewDataBinding.<AutoPlayPauseSettingsBinding>inflateInternal(inflater, R.layout.fragment_auto_play_pause_settings, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps an already inflated view using the default component.
   */
  public static AutoPlayPauseSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AutoPlayPauseSettingsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The library chooses the binding class from the layout id, and the result is cast to this
    // type.
    return (AutoPlayPauseSettingsBinding)bind(bindingComponent, view, R.layout.fragment_auto_play_pause_settings);
  }
}
