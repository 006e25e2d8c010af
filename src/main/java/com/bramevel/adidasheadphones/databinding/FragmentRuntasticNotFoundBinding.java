/*
 * Exposes the illustration, five text views and the action button of a not-found screen as final
 * fields set once in the constructor. The static inflate and bind overloads pass this layout's id
 * to one of two ViewDataBinding calls. Overloads without a component argument supply the default
 * one and forward.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentRuntasticNotFoundBinding extends ViewDataBinding {
  @NonNull
  public final ImageView illustration;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final Button actionButton;

  protected FragmentRuntasticNotFoundBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView illustration, TextView titleText, TextView messageText,
      TextView detailText, TextView hintText, TextView footerText, Button actionButton) {
    // Fields are assigned as given with no null check; the @NonNull marks are a promise from the
    // caller.
    super(_bindingComponent, _root, _localFieldCount);
    this.illustration = illustration;
    this.titleText = titleText;
    this.messageText = messageText;
    this.detailText = detailText;
    this.hintText = hintText;
    this.footerText = footerText;
    this.actionButton = actionButton;
  }

  @NonNull
  public static FragmentRuntasticNotFoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the component overload with a null parent and attachToRoot false, so the caller
    // adds the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRuntasticNotFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRuntasticNotFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_runtastic_not_found, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentRuntasticNotFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because the root is null, layout parameters on the XML root are not applied until the view
    // gets a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_runtastic_not_found, null, false, component);
  }

  public static FragmentRuntasticNotFoundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRuntasticNotFoundBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast depends on the mapper returning a subclass of this class for this layout id.
    return (FragmentRuntasticNotFoundBinding)ViewDataBinding.bind(component, view, R.layout.fragment_runtastic_not_found);
  }
}
