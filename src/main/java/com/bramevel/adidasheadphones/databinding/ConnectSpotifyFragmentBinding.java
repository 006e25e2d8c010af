/*
 * Holds typed references to the views of the fragment_connect_spotify layout and offers static
 * factories to create them. Every bind and inflate overload ends in either ViewDataBinding.bind or
 * ViewDataBinding.inflateInternal with that layout id. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(). The result is cast to this abstract type, so the data
 * binding mapper must return a subclass such as ConnectSpotifyFragmentBindingImpl for this layout,
 * or the cast throws ClassCastException.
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

public abstract class ConnectSpotifyFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonConnectSpotify;

  @NonNull
  public final TextView feature1;

  @NonNull
  public final TextView feature2;

  @NonNull
  public final TextView feature3;

  @NonNull
  public final TextView featuresHeadline;

  @NonNull
  public final TextView headlineConnectSpotify;

  @NonNull
  public final ImageView iconConnectSpotify;

  @NonNull
  public final TextView paragraphConnectSpotify;

  /**
   * Subclasses resolve each view and pass it here; the fields are final, so the set of views is
   * fixed for the life of the binding.
   */
  protected ConnectSpotifyFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonConnectSpotify, TextView feature1, TextView feature2, TextView feature3,
      TextView featuresHeadline, TextView headlineConnectSpotify, ImageView iconConnectSpotify,
      TextView paragraphConnectSpotify) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonConnectSpotify = buttonConnectSpotify;
    this.feature1 = feature1;
    this.feature2 = feature2;
    this.feature3 = feature3;
    this.featuresHeadline = featuresHeadline;
    this.headlineConnectSpotify = headlineConnectSpotify;
    this.iconConnectSpotify = iconConnectSpotify;
    this.paragraphConnectSpotify = paragraphConnectSpotify;
  }

  /**
   * Binds an existing view tree instead of inflating a new one, so the view must already come from
   * fragment_connect_spotify.
   */
  public static ConnectSpotifyFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConnectSpotifyFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ConnectSpotifyFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_connect_spotify);
  }

  @NonNull
  public static ConnectSpotifyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Pass attachToRoot true only with a non-null root; with false, root only supplies layout
   * parameters for the inflated view.
   */
  @NonNull
  public static ConnectSpotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ConnectSpotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ConnectSpotifyFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connect_spotify, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ConnectSpotifyFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return (ConnectSpotifyFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connect_spotify, null, false, component);
  }
}
