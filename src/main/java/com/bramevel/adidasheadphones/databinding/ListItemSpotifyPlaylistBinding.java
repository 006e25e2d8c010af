/*
 * Abstract binding that holds typed references to the views of the list_item_spotify_playlist
 * layout and offers static factories to create one. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and DataBindingUtil's default component
 * fills in when no component is given. The bind overloads do the same for a view tree that already
 * exists. A concrete subclass looks up the views and passes them to the protected constructor,
 * which stores each one once in a final field.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

@SuppressWarnings("PointlessBooleanExpression")
public abstract class ListItemSpotifyPlaylistBinding extends ViewDataBinding {
  @NonNull
  public final View itemDivider;

  @NonNull
  public final Guideline middleGuideline;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  /**
   * The views arrive already looked up by the subclass. Parameter order must match the order the
   * subclass passes them: description and title are both TextView, so a swap would compile but
   * bind the wrong view.
   */
  protected ListItemSpotifyPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View itemDivider, Guideline middleGuideline, TextView description, ImageView image,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDivider = itemDivider;
    this.middleGuideline = middleGuideline;
    this.description = description;
    this.image = image;
    this.title = title;
  }

  @NonNull
  public static ListItemSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // The short form passes no parent, so the layout is inflated unattached, because the
    // two-argument overload passes null and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemSpotifyPlaylistBinding>inflateInternal(inflater, R.layout.list_item_spotify_playlist, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ListItemSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemSpotifyPlaylistBinding>inflateInternal(inflater, R.layout.list_item_spotify_playlist, null, false, component);
  }

  public static ListItemSpotifyPlaylistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemSpotifyPlaylistBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ListItemSpotifyPlaylistBinding)bind(component, view, R.layout.list_item_spotify_playlist);
  }
}
