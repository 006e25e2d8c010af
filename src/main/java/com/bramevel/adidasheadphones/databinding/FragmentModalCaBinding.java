/*
 * Declares typed handles for the fragment_modal_ca layout (a header TextView, a close ImageView
 * and the binding of an included custom-actions layout) plus the static factories that build one.
 * The short inflate and bind forms fill in DataBindingUtil's default component and forward to
 * deprecated overloads, which pass the layout id to ViewDataBinding.inflateInternal or bind.
 * Subclasses supply the views through the protected constructor.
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

import com.bramevel.adidasheadphones.R;

public abstract class FragmentModalCaBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final TextView caHeaderModal;

  @NonNull
  public final ImageView closeCAModal;

  /**
   * Binding of an included layout, not a single view; the subclass in this package forwards
   * lifecycle owner, invalidation and execution to it.
   */
  @NonNull
  public final CustomActionsBinding customActionsView;

  protected FragmentModalCaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView caHeaderModal, ImageView closeCAModal, CustomActionsBinding customActionsView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.caHeaderModal = caHeaderModal;
    this.closeCAModal = closeCAModal;
    this.customActionsView = customActionsView;
  }

  @NonNull
  public static FragmentModalCaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentModalCaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentModalCaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentModalCaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; root also supplies layout params.
    return ViewDataBinding.<FragmentModalCaBinding>inflateInternal(inflater, R.layout.fragment_modal_ca, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentModalCaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is neither attached nor given layout params from a parent.
    return ViewDataBinding.<FragmentModalCaBinding>inflateInternal(inflater, R.layout.fragment_modal_ca, null, false, component);
  }

  @Deprecated
  public static FragmentModalCaBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast throws ClassCastException if the binding produced for this layout id is not a
    // FragmentModalCaBinding.
    return (FragmentModalCaBinding)bind(component, view, R.layout.fragment_modal_ca);
  }
}
