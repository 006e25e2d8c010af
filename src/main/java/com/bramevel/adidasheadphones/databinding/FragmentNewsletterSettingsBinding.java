/*
 * Holds typed references to every view of the newsletter settings layout, from the email input and
 * its wrapper to the switch, the privacy policy text, an error text and a progress bar. The
 * references are final and set once by the constructor. Creation goes through the static inflate
 * and bind methods, which all end in ViewDataBinding.inflateInternal or ViewDataBinding.bind on
 * R.layout.fragment_newsletter_settings. Overloads without a component fill one in from
 * DataBindingUtil.getDefaultComponent. No variables are declared here, so callers drive the views
 * directly.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bramevel.adidasheadphones.R;

public abstract class FragmentNewsletterSettingsBinding extends ViewDataBinding {
  @NonNull
  public final View separator;

  /**
   * A ConstraintLayout Barrier only positions other views against the views it references and
   * draws nothing itself.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView titleText;

  /**
   * The text itself is read from this field; emailLayout is the TextInputLayout that wraps it and
   * shows hint and error state.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView helperText;

  @NonNull
  public final SwitchCompat newsletterSwitch;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar progressBar;

  protected FragmentNewsletterSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View separator, Barrier barrier, TextView titleText,
      TextInputEditText emailInput, TextInputLayout emailLayout, TextView subtitleText,
      TextView helperText, SwitchCompat newsletterSwitch, TextView privacyPolicyText, ImageView icon,
      TextView errorText, ProgressBar progressBar) {
    // Passes the local field count up so the base class can size its observer table; this class
    // stores no observed fields of its own.
    super(_bindingComponent, _root, _localFieldCount);
    this.separator = separator;
    this.barrier = barrier;
    this.titleText = titleText;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.subtitleText = subtitleText;
    this.helperText = helperText;
    this.newsletterSwitch = newsletterSwitch;
    this.privacyPolicyText = privacyPolicyText;
    this.icon = icon;
    this.errorText = errorText;
    this.progressBar = progressBar;
  }

  @NonNull
  public static FragmentNewsletterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNewsletterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and keeps the caller's root and attachToRoot choice
    // unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewsletterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Even when attachToRoot is true, the binding is returned, not the parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_newsletter_settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentNewsletterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_newsletter_settings, null, false, component);
  }

  public static FragmentNewsletterSettingsBinding bind(@NonNull View view) {
    // Binds a view that has already been inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewsletterSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentNewsletterSettingsBinding)ViewDataBinding.bind(component, view, R.layout.fragment_newsletter_settings);
  }
}
