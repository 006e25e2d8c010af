/*
 * Declares typed view handles and two bindable values for the custom-actions fragment layout, plus
 * static ways to create them. The inflate and bind overloads without a component fill in the
 * library's default binding component. They then hand off to the deprecated overloads, which pass
 * the fragment_custom_actions layout id to ViewDataBinding. The setViewModel and setEnabled bodies
 * come from a subclass. The getters here only read the protected fields, so they return null until
 * a setter has run.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

public abstract class FragmentCustomActionsBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView imageView;

  /**
   * Nested binding for the included actions layout. Its views are reached through this object, not
   * directly.
   */
  @NonNull
  public final CustomActionsBinding includedActions;

  @NonNull
  public final ProgressBar progressBar;

  @Bindable
  protected CAViewModel viewModel;

  /**
   * Boxed so it can be null, which means no value has been set yet.
   */
  @Bindable
  protected Boolean enabled;

  protected FragmentCustomActionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, ImageView imageView, CustomActionsBinding includedActions,
      ProgressBar progressBar) {
    // _localFieldCount tells ViewDataBinding how many observable fields it must track for this
    // layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.imageView = imageView;
    this.includedActions = includedActions;
    this.progressBar = progressBar;
  }

  public abstract void setViewModel(@Nullable CAViewModel viewModel);

  @Nullable
  public CAViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setEnabled(@Nullable Boolean enabled);

  @Nullable
  public Boolean getEnabled() {
    return enabled;
  }

  @NonNull
  public static FragmentCustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. attachToRoot has the usual LayoutInflater meaning.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCustomActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentCustomActionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_custom_actions and returns the binding made for it. The
    // type argument casts it to this class, so the layout must map to this binding.
    return ViewDataBinding.<FragmentCustomActionsBinding>inflateInternal(inflater, R.layout.fragment_custom_actions, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentCustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so nothing is attached and the parent supplies no layout params.
    return ViewDataBinding.<FragmentCustomActionsBinding>inflateInternal(inflater, R.layout.fragment_custom_actions, null, false, component);
  }

  @Deprecated
  public static FragmentCustomActionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast to this class holds only for views of
    // fragment_custom_actions.
    return (FragmentCustomActionsBinding)bind(component, view, R.layout.fragment_custom_actions);
  }
}
