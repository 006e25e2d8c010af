/*
 * Binds the fragment_webview layout to a typed holder that exposes its WebView and its ProgressBar
 * as final fields. Every inflate and bind overload ends in ViewDataBinding's inflateInternal or
 * bind with R.layout.fragment_webview, so the concrete subclass registered for that layout builds
 * the object. The overloads that omit a component pass DataBindingUtil's default instead.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentWebviewBinding extends ViewDataBinding {
  @NonNull
  public final WebView webview;

  @NonNull
  public final ProgressBar webviewProgressBar;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observable slots the
   * subclass watches; the Impl passes 0.
   */
  protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webview, ProgressBar webviewProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webview = webview;
    this.webviewProgressBar = webviewProgressBar;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the layout is added to root during inflation; when false, root
    // only supplies layout parameters and the caller adds the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the layout's own root view, unattached and
    // without parent layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_webview, null, false, component);
  }

  public static FragmentWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_webview, because the lookup is keyed
    // by that layout id.
    return (FragmentWebviewBinding)bind(component, view, R.layout.fragment_webview);
  }
}
