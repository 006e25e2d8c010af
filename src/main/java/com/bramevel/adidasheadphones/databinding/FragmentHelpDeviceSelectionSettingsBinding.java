/*
 * Typed holder for the fragment_help_device_selection_settings layout, whose only named view is a
 * RecyclerView exposed as a final field. The inflate overloads delegate down to
 * ViewDataBinding.inflateInternal with that layout id, and bind wraps an already inflated view
 * through ViewDataBinding.bind. Overloads without a component use DataBindingUtil's default, and
 * callers reach the list through recyclerView after either path.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentHelpDeviceSelectionSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The base class keeps _root as the binding's root view and _localFieldCount as the number of
   * observable slots; this class adds only the RecyclerView.
   */
  protected FragmentHelpDeviceSelectionSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentHelpDeviceSelectionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHelpDeviceSelectionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the layout to root while inflating. False uses root only for layout
    // parameters and leaves adding the view to the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpDeviceSelectionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_help_device_selection_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentHelpDeviceSelectionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned layout is detached and its root has no parent layout
    // parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_help_device_selection_settings, null, false, component);
  }

  public static FragmentHelpDeviceSelectionSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHelpDeviceSelectionSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is valid only for a view inflated from this layout id.
    return (FragmentHelpDeviceSelectionSettingsBinding)bind(component, view, R.layout.fragment_help_device_selection_settings);
  }
}
