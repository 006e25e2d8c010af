/*
 * Holds typed references to the views of fragment_onboarding_webview: a WebView, a ProgressBar and
 * a nested ActionBarSettingsBinding for an included layout. The static bind and inflate overloads
 * go through ViewDataBinding.bind or inflateInternal with that layout id. The component defaults
 * to DataBindingUtil.getDefaultComponent(), and the library's result is cast to this abstract
 * type.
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

public abstract class OnboardingWebviewFragmentBinding extends ViewDataBinding {
  /**
   * A nested binding object rather than a View; reach the included layout's views through its own
   * fields.
   */
  @NonNull
  public final ActionBarSettingsBinding includedBinding;

  @NonNull
  public final WebView webview;

  @NonNull
  public final ProgressBar progress;

  /**
   * The subclass builds the included binding and passes it in together with the plain views.
   */
  protected OnboardingWebviewFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ActionBarSettingsBinding includedBinding, WebView webview,
      ProgressBar progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedBinding = includedBinding;
    this.webview = webview;
    this.progress = progress;
  }

  public static OnboardingWebviewFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OnboardingWebviewFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (OnboardingWebviewFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_onboarding_webview);
  }

  @NonNull
  public static OnboardingWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OnboardingWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OnboardingWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Any subclass the library returns must belong to this layout id, otherwise the cast fails.
    return (OnboardingWebviewFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_onboarding_webview, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static OnboardingWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with a null parent and attachToRoot false.
    return (OnboardingWebviewFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_onboarding_webview, null, false, component);
  }
}
