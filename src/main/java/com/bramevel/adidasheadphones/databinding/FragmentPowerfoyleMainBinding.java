/*
 * Gives typed access to the views of fragment_powerfoyle_main: a ViewPager2, a PageIndicatorView,
 * a placeholder View and the container ConstraintLayout. Callers get instances through the static
 * inflate and bind methods, which route through ViewDataBinding with this layout id. The concrete
 * subclass created there fills the final fields through the protected constructor. Overloads
 * without a component argument use DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.bramevel.adidasheadphones.R;

public abstract class FragmentPowerfoyleMainBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so callers reach only base View methods on it.
   */
  @androidx.annotation.NonNull
  public final View placeholderView;

  @androidx.annotation.NonNull
  public final ConstraintLayout container;

  @androidx.annotation.NonNull
  public final PageIndicatorView pageIndicator;

  @androidx.annotation.NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores each view in the field of the same name; the order must match the subclass's call,
   * since placeholderView and container are both Views.
   */
  protected FragmentPowerfoyleMainBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View placeholderView, ConstraintLayout container,
      PageIndicatorView pageIndicator, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.placeholderView = placeholderView;
    this.container = container;
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @androidx.annotation.NonNull
  public static FragmentPowerfoyleMainBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Delegates with the default component; the root comes back unattached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentPowerfoyleMainBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater,
       @androidx.annotation.Nullable Object component) {
     // The cast holds only when the binding built for this layout id is a
     // FragmentPowerfoyleMainBinding subclass.
     return (FragmentPowerfoyleMainBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_powerfoyle_main, null, false, component);
   }

  @androidx.annotation.NonNull
  public static FragmentPowerfoyleMainBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot false means root only lends its layout params and the view is not added to it.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentPowerfoyleMainBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
       boolean attachToRoot, @androidx.annotation.Nullable Object component) {
     return (FragmentPowerfoyleMainBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_powerfoyle_main, root, attachToRoot, component);
   }

  public static FragmentPowerfoyleMainBinding bind(@androidx.annotation.NonNull View view) {
    // Binds an existing view from this layout instead of creating new views.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPowerfoyleMainBinding bind(@androidx.annotation.NonNull final View view,
      @androidx.annotation.Nullable final Object component) {
    // component may be null; it is passed through to ViewDataBinding unchanged.
    return (FragmentPowerfoyleMainBinding) ViewDataBinding.bind(component, view, R.layout.fragment_powerfoyle_main);
  }
}
