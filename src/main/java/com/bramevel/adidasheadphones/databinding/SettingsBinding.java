/*
 * Declares the typed fields for the activity_settings layout under the data binding library: the
 * coordinator root, a fragment container and a toolbar. A concrete subclass chosen by
 * ViewDataBinding does the binding itself. Every inflate overload ends in
 * ViewDataBinding.inflateInternal and every bind overload ends in ViewDataBinding.bind, both with
 * the activity_settings id. The overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.bramevel.adidasheadphones.R;

public abstract class SettingsBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The constructor is protected so that only a concrete subclass with the mapped views can call
   * it. The root parameter is stored separately from the root view that is passed to
   * ViewDataBinding.
   */
  protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout root, FragmentContainerView fragmentContainer, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null root with attachToRoot false returns a view tree that is not attached. When
    // attachToRoot is true, the tree is added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  public static SettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the view came from activity_settings, the layout id that
    // ViewDataBinding.bind receives.
    return (SettingsBinding)ViewDataBinding.bind(component, view, R.layout.activity_settings);
  }
}
