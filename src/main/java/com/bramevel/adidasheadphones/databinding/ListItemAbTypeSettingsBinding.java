/*
 * Declares the typed views of a settings list item layout and the static factories that create its
 * data binding. Every inflate and bind overload without a component argument fills in the default
 * component and forwards to the deprecated overload. That overload asks the data binding library
 * to inflate or bind the list_item_ab_type_settings layout and casts the result to this type. The
 * constructor sets each final field once from the views the library located.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class ListItemAbTypeSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Parameters follow the field order, so a subclass must pass icon, title, subtitle, arrow,
   * divider and rootLayout in that sequence.
   */
  protected ListItemAbTypeSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView title, TextView subtitle, ImageView arrow, View divider,
      ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.arrow = arrow;
    this.divider = divider;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static ListItemAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout parameters written on the root in XML are not applied.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_ab_type_settings, null, false, component);
  }

  @NonNull
  public static ListItemAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_ab_type_settings, root, attachToRoot, component);
  }

  public static ListItemAbTypeSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemAbTypeSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Forwards to the library's bind with this layout's ID, which picks the binding class
    // registered for it, then casts to this type.
    return (ListItemAbTypeSettingsBinding)bind(component, view, R.layout.list_item_ab_type_settings);
  }
}
