/*
 * Declares the binding for the spotify_tap_item layout. It exposes the gesture image and the title
 * and subtitle text views, and keeps the title and subtitle strings in protected fields that a
 * subclass copies into those views on rebind. The setters are abstract, so a subclass must store
 * the value, mark it dirty and schedule the rebind. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id, and casts the
 * result to this type. When no component is given, the default one from DataBindingUtil is used.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class SpotifyTapItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView gestureImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Written by setTitle in a subclass and returned unchanged by getTitle. A null value is allowed
   * and is passed on to the text view as is.
   */
  @Bindable
  protected String title;

  @Bindable
  protected String subtitle;

  protected SpotifyTapItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView gestureImage, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gestureImage = gestureImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  /**
   * Abstract so that storing the value stays tied to setting a dirty bit and requesting a rebind;
   * writing the field alone would not update titleText.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return title;
  }

  public abstract void setSubtitle(@Nullable String subtitle);

  @Nullable
  public String getSubtitle() {
    return subtitle;
  }

  @NonNull
  public static SpotifyTapItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies the default component and lands in the deprecated two-argument overload, which
    // inflates with no parent and without attaching.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SpotifyTapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpotifyTapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent, LayoutInflater does not apply a parent's layout params to the root view,
    // and the view is left unattached.
    return (SpotifyTapItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.spotify_tap_item, null, false, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static SpotifyTapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true, root must be non-null, as LayoutInflater requires.
    return (SpotifyTapItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.spotify_tap_item, root, attachToRoot, bindingComponent);
  }

  public static SpotifyTapItemBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SpotifyTapItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Wraps a view that is already inflated instead of inflating a new one; the cast assumes the
    // view comes from spotify_tap_item.
    return (SpotifyTapItemBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.spotify_tap_item);
  }
}
