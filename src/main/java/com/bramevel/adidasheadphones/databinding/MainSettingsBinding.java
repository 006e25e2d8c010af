/*
 * The abstract data binding type for the main settings layout. It holds that layout's root
 * constraint layout, headline and settings list in final fields. Its static factories only pick
 * the layout id and binding component, then defer to ViewDataBinding, which creates the binding
 * for that layout. The short overloads fill in the default component and lead into the deprecated
 * ones that take it explicitly.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class MainSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView headline;

  @NonNull
  public final RecyclerView settingsList;

  protected MainSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TextView headline, RecyclerView settingsList) {
    // The local field count sizes the base class's table of observed fields for the concrete
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.headline = headline;
    this.settingsList = settingsList;
  }

  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is not attached and its root is the inflated layout.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here, with the layout id fixed to fragment_main_settings.
    return ViewDataBinding.<MainSettingsBinding>inflateInternal(inflater, R.layout.fragment_main_settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MainSettingsBinding>inflateInternal(inflater, R.layout.fragment_main_settings, null, false, component);
  }

  public static MainSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding registered for this layout id over the given view, then narrows the
    // result to this type.
    return (MainSettingsBinding) ViewDataBinding.bind(component, view, R.layout.fragment_main_settings);
  }
}
