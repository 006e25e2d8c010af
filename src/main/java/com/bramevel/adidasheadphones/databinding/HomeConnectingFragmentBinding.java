/*
 * Holds typed references to the views of fragment_home_connecting and creates them from that
 * layout or from an existing view. The views are a headphone image, headline and subtitle texts, a
 * LinearProgressIndicator, a footer view and forgetButton. Each overload delegates to the next
 * more specific one, ending in ViewDataBinding.bind or inflateInternal with that layout id. Unless
 * one is given, the component is DataBindingUtil's default. The cast to this abstract type depends
 * on the mapper returning HomeConnectingFragmentBindingImpl or another subclass for this layout.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.bramevel.adidasheadphones.R;

public abstract class HomeConnectingFragmentBinding extends ViewDataBinding {
  /**
   * footer is typed as a plain View, so only generic View operations are available on it without a
   * cast.
   */
  @NonNull
  public final View footer;

  /**
   * forgetButton is a TextView, not a Button, so click handling goes through the View listener
   * methods on it.
   */
  @NonNull
  public final TextView forgetButton;

  @NonNull
  public final ImageView homeHeadphones;

  @NonNull
  public final LinearProgressIndicator loading;

  @NonNull
  public final TextView searchHeadphonesHeadline;

  @NonNull
  public final TextView searchHeadphonesSubtitle;

  protected HomeConnectingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View footer, TextView forgetButton, ImageView homeHeadphones,
      LinearProgressIndicator loading, TextView searchHeadphonesHeadline,
      TextView searchHeadphonesSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footer = footer;
    this.forgetButton = forgetButton;
    this.homeHeadphones = homeHeadphones;
    this.loading = loading;
    this.searchHeadphonesHeadline = searchHeadphonesHeadline;
    this.searchHeadphonesSubtitle = searchHeadphonesSubtitle;
  }

  public static HomeConnectingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeConnectingFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (HomeConnectingFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_home_connecting);
  }

  @NonNull
  public static HomeConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HomeConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot through unchanged; attachToRoot true appends the inflated tree
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (HomeConnectingFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_connecting, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static HomeConnectingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (HomeConnectingFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_connecting, null, false, component);
  }
}
