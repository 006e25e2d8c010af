/*
 * An abstract data-binding class for fragment_searching_for_headphones. It exposes a title, a
 * subtitle and a footer text view, plus a Material linear progress indicator. It declares no
 * variables, so callers use it only as a typed handle on the inflated views. Inflation and binding
 * all go through ViewDataBinding with the fixed layout id. The overloads that omit a binding
 * component fill in DataBindingUtil.getDefaultComponent().
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.bramevel.adidasheadphones.R;

public abstract class SearchingForHeadphonesBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleView;

  /**
   * This is a LinearProgressIndicator from the Material components library, not a plain
   * ProgressBar.
   */
  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView footerView;

  /**
   * The fields are final and set once here from the views the subclass passes in.
   */
  protected SearchingForHeadphonesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView titleView, LinearProgressIndicator progressIndicator,
      TextView subtitleView, TextView footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.progressIndicator = progressIndicator;
    this.subtitleView = subtitleView;
    this.footerView = footerView;
  }

  @NonNull
  public static SearchingForHeadphonesBinding inflate(@NonNull LayoutInflater inflater) {
    // This equals the deprecated two-argument form called with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchingForHeadphonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false returns the root unattached and without layout params from a
    // container.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_searching_for_headphones, null, false, component);
  }

  @NonNull
  public static SearchingForHeadphonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This is the non-deprecated entry for inflating against a container.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchingForHeadphonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_searching_for_headphones, root, attachToRoot, component);
  }

  public static SearchingForHeadphonesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchingForHeadphonesBinding bind(@NonNull View view, @Nullable Object component) {
    // The library result is cast to this type, so the view must be the root of this layout.
    return (SearchingForHeadphonesBinding)ViewDataBinding.bind(component, view, R.layout.fragment_searching_for_headphones);
  }
}
