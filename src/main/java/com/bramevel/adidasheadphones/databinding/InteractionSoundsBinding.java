/*
 * Abstract binding for the fragment_interaction_sounds layout, exposing the two nested toggle
 * bindings that this layout includes. Every static factory ends in ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind with that layout id. The short forms pass DataBindingUtil's default
 * component. The concrete object comes back from those library calls and is cast to this type.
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

public abstract class InteractionSoundsBinding extends ViewDataBinding {
  @NonNull
  public final InteractionSoundMultiToggleBinding soundsToggle;

  @NonNull
  public final InteractionSoundSingleToggleBinding soundsSwitch;

  protected InteractionSoundsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      InteractionSoundMultiToggleBinding soundsToggle,
      InteractionSoundSingleToggleBinding soundsSwitch) {
    // _localFieldCount tells the base class how many observed fields it must track for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.soundsToggle = soundsToggle;
    // The nested bindings are final and set once here, so a caller can reach the included toggles
    // through these fields without any further lookup.
    this.soundsSwitch = soundsSwitch;
  }

  @NonNull
  public static InteractionSoundsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InteractionSoundsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the view is inflated detached and no parent
    // layout parameters are applied; the caller must add getRoot() to a hierarchy.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_interaction_sounds, null, false, component);
  }

  @NonNull
  public static InteractionSoundsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InteractionSoundsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root at once.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_interaction_sounds, root, attachToRoot, component);
  }

  public static InteractionSoundsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InteractionSoundsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_interaction_sounds layout.
    return (InteractionSoundsBinding) ViewDataBinding.bind(component, view, R.layout.fragment_interaction_sounds);
  }
}
