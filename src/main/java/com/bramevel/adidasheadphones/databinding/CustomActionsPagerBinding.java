/*
 * Abstract binding for the custom_actions_pager layout, giving typed access to the root, a
 * TabLayout inside a tab container, a ViewPager2 and a divider view. A subclass supplies those
 * five views through the protected constructor, which stores them in final fields. The inflate
 * overloads reach ViewDataBinding.inflateInternal with the layout id. The bind overloads attach a
 * binding to an existing view tree. Each falls back to DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bramevel.adidasheadphones.R;

@SuppressWarnings("PointlessBooleanExpression")
public abstract class CustomActionsPagerBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final LinearLayoutCompat tabContainer;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final View pagerDivider;

  /**
   * The views come already resolved, and the fields are final and set only here.
   */
  protected CustomActionsPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TabLayout tabs, LinearLayoutCompat tabContainer, ViewPager2 pager,
      View pagerDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.tabs = tabs;
    this.tabContainer = tabContainer;
    this.pager = pager;
    this.pagerDivider = pagerDivider;
  }

  @NonNull
  public static CustomActionsPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached with the default component, going through the deprecated two-argument
    // form.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomActionsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomActionsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot has an effect only when root is non-null; with a null root the inflated view is
    // returned unattached.
    return ViewDataBinding.<CustomActionsPagerBinding>inflateInternal(inflater, R.layout.custom_actions_pager, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CustomActionsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomActionsPagerBinding>inflateInternal(inflater, R.layout.custom_actions_pager, null, false, component);
  }

  public static CustomActionsPagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomActionsPagerBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view inflated from this layout, cast to this type.
    return (CustomActionsPagerBinding)bind(component, view, R.layout.custom_actions_pager);
  }
}
