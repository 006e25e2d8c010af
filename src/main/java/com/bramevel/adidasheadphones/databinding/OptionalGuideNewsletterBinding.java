/*
 * The abstract data binding type for the newsletter step of the optional guide. It exposes that
 * screen's email input, switch, text and progress views, a layout barrier and divider, and the
 * binding of an included header layout. Its static factories fix the layout id, supply the default
 * binding component when none is given, and let ViewDataBinding create the binding. The
 * constructor takes every view in a fixed order, and only subclasses call it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class OptionalGuideNewsletterBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  /**
   * This is a binding for an included layout rather than a view; its own fields give access to the
   * header's views.
   */
  @NonNull
  public final OptionalGuideCommonBinding headerSection;

  /**
   * A ConstraintLayout helper that positions other views and draws nothing itself.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextInputEditText newsletterEmail;

  @NonNull
  public final TextInputLayout newsletterEmailLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final SwitchCompat newsletterSwitch;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView footnote;

  @NonNull
  public final TextView description;

  @NonNull
  public final ProgressBar loadingIndicator;

  protected OptionalGuideNewsletterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View divider, OptionalGuideCommonBinding headerSection, Barrier barrier,
      TextInputEditText newsletterEmail, TextInputLayout newsletterEmailLayout, TextView title,
      SwitchCompat newsletterSwitch, TextView privacyPolicyText, TextView footnote, TextView description,
      ProgressBar loadingIndicator) {
    // The local field count sizes the base class's table of observed fields for the concrete
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.headerSection = headerSection;
    this.barrier = barrier;
    this.newsletterEmail = newsletterEmail;
    this.newsletterEmailLayout = newsletterEmailLayout;
    this.title = title;
    this.newsletterSwitch = newsletterSwitch;
    this.privacyPolicyText = privacyPolicyText;
    this.footnote = footnote;
    this.description = description;
    this.loadingIndicator = loadingIndicator;
  }

  @NonNull
  public static OptionalGuideNewsletterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OptionalGuideNewsletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the parent and attach flag through unchanged and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionalGuideNewsletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here, with the layout id fixed to
    // fragment_optional_guide_newsletter.
    return ViewDataBinding.<OptionalGuideNewsletterBinding>inflateInternal(inflater, R.layout.fragment_optional_guide_newsletter, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static OptionalGuideNewsletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<OptionalGuideNewsletterBinding>inflateInternal(inflater, R.layout.fragment_optional_guide_newsletter, null, false, component);
  }

  public static OptionalGuideNewsletterBinding bind(@NonNull View view) {
    // Binds a view that already exists, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OptionalGuideNewsletterBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout id over the view and narrows the result to this type.
    return (OptionalGuideNewsletterBinding) ViewDataBinding.bind(component, view, R.layout.fragment_optional_guide_newsletter);
  }
}
