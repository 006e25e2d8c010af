/*
 * Gives direct access to the three text views of the welcome layout through the standard inflate
 * and bind entry points. Each entry point without a component argument supplies
 * DataBindingUtil.getDefaultComponent and forwards. As a result, the two component-taking methods
 * are the only ones that touch the layout id.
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

import com.bramevel.adidasheadphones.R;

public abstract class FragmentWelcomeBinding extends ViewDataBinding {
  @NonNull
  public final TextView confirmationText;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView startSetupButton;

  protected FragmentWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView confirmationText, TextView privacyPolicyText, TextView startSetupButton) {
    // The text views are final, so a different view tree needs a new binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmationText = confirmationText;
    this.privacyPolicyText = privacyPolicyText;
    this.startSetupButton = startSetupButton;
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If root is null, attachToRoot has nothing to attach to and the inflated view stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_welcome, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, the same as the no-component inflate path.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_welcome, null, false, component);
  }

  public static FragmentWelcomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWelcomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning a subclass of this class for
    // R.layout.fragment_welcome.
    return (FragmentWelcomeBinding)ViewDataBinding.bind(component, view, R.layout.fragment_welcome);
  }
}
