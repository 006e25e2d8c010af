/*
 * Data binding of fragment_about_this_app_settings.xml, the about-this-app screen: the list of its
 * rows; the fields are the layout's views, FragmentAboutThisAppSettingsBindingImpl maps them.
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

/**
 * Abstract base for the generated implementation. Callers get instances through the static inflate
 * and bind methods, and DataBindingUtil picks the concrete class by layout id.
 */
public abstract class AboutThisAppSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView aboutItemList;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks. The list
   * view arrives already looked up by the subclass.
   */
  protected AboutThisAppSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView aboutItemList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutItemList = aboutItemList;
  }

  @NonNull
  public static AboutThisAppSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Overloads without a component argument pass DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AboutThisAppSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_about_this_app_settings and returns the binding created
    // for its root; attachToRoot decides whether the view joins root.
    return ViewDataBinding.<AboutThisAppSettingsBinding>inflateInternal(inflater, R.layout.fragment_about_this_app_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AboutThisAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AboutThisAppSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller places the returned root
    // itself.
    return ViewDataBinding.<AboutThisAppSettingsBinding>inflateInternal(inflater, R.layout.fragment_about_this_app_settings, null, false, component);
  }

  /**
   * For a view already inflated from this layout; this overload also uses the default component.
   */
  public static AboutThisAppSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AboutThisAppSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    return (AboutThisAppSettingsBinding)bind(component, view, R.layout.fragment_about_this_app_settings);
  }
}
