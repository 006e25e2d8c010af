/*
 * Declares the typed fields for the fragment_update_complete layout under the data binding
 * library, but leaves the binding work to a concrete subclass that ViewDataBinding supplies. Every
 * static entry point passes the same layout id to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. The overloads that take no component use
 * DataBindingUtil.getDefaultComponent().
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

public abstract class UpdateCompleteBinding extends ViewDataBinding {
  /**
   * This field is itself a binding for an included item layout, so its inner views are reached
   * through its own fields.
   */
  @NonNull
  public final AboutThisDeviceItemBinding includedLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleText;

  /**
   * The constructor is protected so that only a concrete subclass, which knows this layout's
   * views, can call it. _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected UpdateCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AboutThisDeviceItemBinding includedLayout, TextView messageText, TextView titleText,
      ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedLayout = includedLayout;
    this.messageText = messageText;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static UpdateCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UpdateCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdateCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths end here. attachToRoot goes to inflateInternal unchanged, so a null root
    // with false yields a view tree that is not attached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_update_complete, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static UpdateCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_update_complete, null, false, component);
  }

  public static UpdateCompleteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UpdateCompleteBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the view was inflated from fragment_update_complete, because that
    // layout id is what ViewDataBinding.bind receives.
    return (UpdateCompleteBinding)ViewDataBinding.bind(component, view, R.layout.fragment_update_complete);
  }
}
