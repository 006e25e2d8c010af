/*
 * Holds the single RecyclerView of the custom_actions_pager_page layout and creates instances from
 * an existing view or by inflation. All overloads end in ViewDataBinding.bind or inflateInternal
 * with that layout id, using DataBindingUtil's default component when none is given. They cast the
 * result to this abstract type, which succeeds only if the mapper returns a subclass for this
 * layout.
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

public abstract class CustomActionsPagerPageBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView actionsRecyclerView;

  /**
   * _localFieldCount is the number of observable local fields the subclass tracks; it goes
   * straight to the superclass.
   */
  protected CustomActionsPagerPageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView actionsRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsRecyclerView = actionsRecyclerView;
  }

  /**
   * Use when the view tree already exists; nothing is inflated.
   */
  public static CustomActionsPagerPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomActionsPagerPageBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CustomActionsPagerPageBinding)ViewDataBinding.bind(component, view, R.layout.custom_actions_pager_page);
  }

  @NonNull
  public static CustomActionsPagerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomActionsPagerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the overload that takes a component, so every inflation path shares one call
    // into the library.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CustomActionsPagerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CustomActionsPagerPageBinding)ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions_pager_page, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static CustomActionsPagerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (CustomActionsPagerPageBinding)ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions_pager_page, null, false, component);
  }
}
