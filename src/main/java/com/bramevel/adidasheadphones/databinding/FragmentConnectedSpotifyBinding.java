/*
 * Declares the typed views of the fragment_connected_spotify layout and the static factories that
 * inflate or bind it through the data binding library. Overloads without a component argument
 * supply the default component and forward to the deprecated overloads. Those call the library
 * with this layout's ID and cast what comes back. The constructor stores each located view in a
 * final field once.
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

public abstract class FragmentConnectedSpotifyBinding extends ViewDataBinding {
  @NonNull
  public final View background;

  @NonNull
  public final TextView connectedSpotifyValue;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * The parameter order differs from the field order: connectedSpotifyValue, label, imageView3,
   * subtitle, title, divider, then background. A subclass passing views by position must follow
   * this list.
   */
  protected FragmentConnectedSpotifyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView connectedSpotifyValue, TextView label, ImageView imageView3,
      TextView subtitle, TextView title, View divider, View background) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.connectedSpotifyValue = connectedSpotifyValue;
    this.divider = divider;
    this.imageView3 = imageView3;
    this.label = label;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public static FragmentConnectedSpotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentConnectedSpotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root's XML layout parameters are not
    // applied.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connected_spotify, null, false, component);
  }

  @NonNull
  public static FragmentConnectedSpotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentConnectedSpotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connected_spotify, root, attachToRoot, component);
  }

  public static FragmentConnectedSpotifyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConnectedSpotifyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the library's result, and the view is expected to be the root of
    // fragment_connected_spotify.
    return (FragmentConnectedSpotifyBinding)bind(component, view, R.layout.fragment_connected_spotify);
  }
}
