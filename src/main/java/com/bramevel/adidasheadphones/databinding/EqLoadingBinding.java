/*
 * Abstract data binding for the fragment_eq_loading layout. It exposes five equalizer bars as
 * nested SoundProfileBarBinding instances, a container ConstraintLayout and a preset NumberPicker.
 * Unlike EqLoadedBinding, it does no lookups or missing-ID checks itself. The public methods
 * supply DataBindingUtil's default component and delegate to the deprecated WithComponent
 * variants, which pass the layout ID to ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * and cast the result. A concrete subclass provides the views to the protected constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class EqLoadingBinding extends ViewDataBinding {

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqBassBar;

  @androidx.annotation.NonNull
  public final ConstraintLayout container;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqLowBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqMidBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqTrebleBar;

  @androidx.annotation.NonNull
  public final SoundProfileBarBinding eqUpperBar;

  @androidx.annotation.NonNull
  public final NumberPicker presetPicker;

  /**
   * Arguments after the first three are stored in the order given; a subclass must pass the bars
   * in the same order as these parameters.
   */
  protected EqLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SoundProfileBarBinding eqBassBar, ConstraintLayout container,
      SoundProfileBarBinding eqLowBar, SoundProfileBarBinding eqMidBar,
      SoundProfileBarBinding eqTrebleBar, SoundProfileBarBinding eqUpperBar,
      NumberPicker presetPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eqBassBar = eqBassBar;
    this.container = container;
    this.eqLowBar = eqLowBar;
    this.eqMidBar = eqMidBar;
    this.eqTrebleBar = eqTrebleBar;
    this.eqUpperBar = eqUpperBar;
    this.presetPicker = presetPicker;
  }

  @androidx.annotation.NonNull
  public static EqLoadingBinding inflateView(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller adds the root to a hierarchy.
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @androidx.annotation.NonNull
  public static EqLoadingBinding inflateViewInGroup(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the view is added to root, so root must be non-null; otherwise root
    // only supplies LayoutParams.
    return inflateViewInGroupWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static EqLoadingBinding bindView(@androidx.annotation.NonNull View view) {
    // The view must come from fragment_eq_loading, the layout ID the delegate binds against.
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static EqLoadingBinding inflateViewWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Only the three deprecated variants name the layout, so the public methods follow any change
    // made here.
    return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_eq_loading,null,false,component);
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static EqLoadingBinding inflateViewInGroupWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_eq_loading,root,attachToRoot,component);
  }

  @Deprecated
  public static EqLoadingBinding bindViewWithComponent(@androidx.annotation.NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // The cast assumes the library maps fragment_eq_loading to a subclass of this type.
    return (EqLoadingBinding) ViewDataBinding.bind(component,view,R.layout.fragment_eq_loading);
  }
}
