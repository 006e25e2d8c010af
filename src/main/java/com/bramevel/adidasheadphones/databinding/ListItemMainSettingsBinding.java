/*
 * Abstract data binding for the list_item_main_settings row layout. It exposes the row's root
 * ConstraintLayout, an icon, a chevron, a divider and a title text. The public methods supply
 * DataBindingUtil's default component and delegate to the deprecated WithComponent variants, which
 * pass the layout ID to ViewDataBinding.inflateInternal or ViewDataBinding.bind and cast the
 * result. The protected constructor stores the views that a concrete subclass passes in.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class ListItemMainSettingsBinding extends ViewDataBinding {

  @androidx.annotation.NonNull
  public final ConstraintLayout rootLayout;

  @androidx.annotation.NonNull
  public final ImageView icon;

  @androidx.annotation.NonNull
  public final ImageView chevron;

  @androidx.annotation.NonNull
  public final View divider;

  @androidx.annotation.NonNull
  public final TextView titleText;
  
  /**
   * Forwards the first three values to ViewDataBinding, then stores the five views in the order
   * given.
   */
  protected ListItemMainSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView icon, ImageView chevron, View divider,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.icon = icon;
    this.chevron = chevron;
    this.divider = divider;
    this.titleText = titleText;
  }

  @androidx.annotation.NonNull
  public static ListItemMainSettingsBinding inflateView(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates the row with no parent and without attaching it.
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @androidx.annotation.NonNull
  public static ListItemMainSettingsBinding inflateViewInGroup(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // For rows created inside a list, passing the list as root with attachToRoot false gives the
    // row the parent's LayoutParams and leaves adding it to the list.
    return inflateViewInGroupWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ListItemMainSettingsBinding bindView(@androidx.annotation.NonNull View view) {
    // The view must be from list_item_main_settings; the delegate binds it against that layout ID.
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ListItemMainSettingsBinding inflateViewWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Only these deprecated variants name the layout, so the public entry points follow any change
    // made here.
    return ViewDataBinding.inflateInternal(inflater,R.layout.list_item_main_settings,null,false,component);
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ListItemMainSettingsBinding inflateViewInGroupWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater,R.layout.list_item_main_settings,root,attachToRoot,component);
  }

  @Deprecated
  public static ListItemMainSettingsBinding bindViewWithComponent(
      @androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
    // The cast assumes the library maps list_item_main_settings to a subclass of this type.
    return (ListItemMainSettingsBinding) ViewDataBinding.bind(component,view,R.layout.list_item_main_settings);
  }
}
