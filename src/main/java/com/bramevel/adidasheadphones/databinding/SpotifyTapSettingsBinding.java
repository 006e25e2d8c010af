/*
 * Exposes the views of the Spotify tap settings layout as typed final fields, including two nested
 * bindings for the left and right tap items. No @Bindable variables are declared, so the binding
 * only carries view references set once in the constructor. Instances come from the static inflate
 * and bind methods. The ones without a component use the library's default binding component and
 * defer to the deprecated overloads. Those overloads route fragment_spotify_tap_settings through
 * ViewDataBinding.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class SpotifyTapSettingsBinding extends ViewDataBinding {
  @NonNull
  public final View tapDivider;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView tapIcon;

  /**
   * Binding for the included left item layout; that layout's views are reached through it.
   */
  @NonNull
  public final SpotifyTapItemBinding includeLeft;

  /**
   * Same item binding type as includeLeft, used a second time for the right side. Both expose the
   * same field names and differ only in which instance is used.
   */
  @NonNull
  public final SpotifyTapItemBinding includeRight;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ScrollView scrollContainer;

  protected SpotifyTapSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View tapDivider, TextView titleText, TextView descriptionText, ImageView tapIcon,
      SpotifyTapItemBinding includeLeft, SpotifyTapItemBinding includeRight, View backgroundView,
      ImageView leftImage, ImageView rightImage, ScrollView scrollContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tapDivider = tapDivider;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.tapIcon = tapIcon;
    this.includeLeft = includeLeft;
    this.includeRight = includeRight;
    this.backgroundView = backgroundView;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.scrollContainer = scrollContainer;
  }

  @NonNull
  public static SpotifyTapSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, then follows the four-argument path below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SpotifyTapSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static SpotifyTapSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpotifyTapSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, cast to this class by the type
    // argument.
    return ViewDataBinding.<SpotifyTapSettingsBinding>inflateInternal(inflater, R.layout.fragment_spotify_tap_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SpotifyTapSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so nothing is attached and the root's layout params from the XML are not
    // applied.
    return ViewDataBinding.<SpotifyTapSettingsBinding>inflateInternal(inflater, R.layout.fragment_spotify_tap_settings, null, false, component);
  }

  @Deprecated
  public static SpotifyTapSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_spotify_tap_settings; the cast holds only for
    // views of that layout.
    return (SpotifyTapSettingsBinding)bind(component, view, R.layout.fragment_spotify_tap_settings);
  }
}
