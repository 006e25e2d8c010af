/*
 * Abstract binding for the item_app_version_settings layout, exposing its ConstraintLayout root
 * and a label and a value text view. The subclass passes those views to the protected constructor.
 * The static inflate overloads create the layout through ViewDataBinding.inflateInternal, and the
 * bind overloads wrap an existing view. DataBindingUtil's default component is used whenever the
 * caller supplies none.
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

import com.bramevel.adidasheadphones.R;

@SuppressWarnings("PointlessBooleanExpression")
public abstract class ItemAppVersionSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView versionLabel;

  @NonNull
  public final TextView versionValue;

  /**
   * versionLabel and versionValue are both TextView, so their argument order must match the
   * subclass exactly, or the label and value would swap without any error.
   */
  protected ItemAppVersionSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TextView versionLabel, TextView versionValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.versionLabel = versionLabel;
    this.versionValue = versionValue;
  }

  @NonNull
  public static ItemAppVersionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This two-argument overload ends up passing a null root and false for attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAppVersionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAppVersionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflation path reaches this call with the same layout id, so a change of layout
    // resource belongs here and in the no-parent overload below.
    return ViewDataBinding.<ItemAppVersionSettingsBinding>inflateInternal(inflater, R.layout.item_app_version_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemAppVersionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAppVersionSettingsBinding>inflateInternal(inflater, R.layout.item_app_version_settings, null, false, component);
  }

  public static ItemAppVersionSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAppVersionSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return (ItemAppVersionSettingsBinding)bind(component, view, R.layout.item_app_version_settings);
  }
}
