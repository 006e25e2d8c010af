/*
 * Holds typed references to the views of one main-settings list row: the root ConstraintLayout, a
 * firmware indicator image, a divider view and the name text. The static inflate overloads all end
 * in ViewDataBinding.inflateInternal with R.layout.list_item_main_settings_section. bind instead
 * wraps an already inflated row through ViewDataBinding.bind. Overloads without a component
 * argument pass DataBindingUtil's default component, so both paths build the same concrete
 * subclass, and callers then read the public fields.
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

public abstract class ListItemMainSettingsSectionBinding extends ViewDataBinding {
  /**
   * The row's top ConstraintLayout is itself a public field, so callers reach it directly without
   * getRoot() and a cast.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView firmwareIndicator;

  @NonNull
  public final View itemDivider;

  @NonNull
  public final TextView nameText;

  /**
   * Each view argument must already be non-null. The subclass takes them from the array
   * mapBindings fills, indexed by the slot numbers it registers.
   */
  protected ListItemMainSettingsSectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, ImageView firmwareIndicator,
      View itemDivider, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.firmwareIndicator = firmwareIndicator;
    this.itemDivider = itemDivider;
    this.nameText = nameText;
  }

  @NonNull
  public static ListItemMainSettingsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemMainSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the returned row is still
    // detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemMainSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_main_settings_section, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ListItemMainSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the row gets no parent layout parameters until it is added somewhere.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_main_settings_section, null, false, component);
  }

  public static ListItemMainSettingsSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemMainSettingsSectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding for a view already inflated from list_item_main_settings_section; the
    // cast assumes that layout.
    return (ListItemMainSettingsSectionBinding)bind(component, view, R.layout.list_item_main_settings_section);
  }
}
