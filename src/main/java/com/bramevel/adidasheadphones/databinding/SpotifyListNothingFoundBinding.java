/*
 * Abstract binding for a nothing-found list screen that holds a headline, a description and a
 * button. Its static factories either inflate the layout or attach to a view already inflated from
 * it. Overloads without a component supply DataBindingUtil's default component and forward, so
 * every path reaches inflateInternal or bind with the same layout id. A subclass, such as the
 * select-playlist binding below, looks up the views and passes them to the protected constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class SpotifyListNothingFoundBinding extends ViewDataBinding {
  @NonNull
  public final TextView nothingFoundDescription;

  @NonNull
  public final Button selectPlaylistButton;

  @NonNull
  public final TextView nothingFoundHeadline;

  /**
   * The views arrive already looked up by the subclass. _localFieldCount goes straight to
   * ViewDataBinding, and the subclass shown passes 0 because it observes no fields.
   */
  protected SpotifyListNothingFoundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nothingFoundDescription, Button selectPlaylistButton, TextView nothingFoundHeadline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nothingFoundDescription = nothingFoundDescription;
    this.selectPlaylistButton = selectPlaylistButton;
    this.nothingFoundHeadline = nothingFoundHeadline;
  }

  @NonNull
  public static SpotifyListNothingFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SpotifyListNothingFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpotifyListNothingFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_spotify_list_nothing_found, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SpotifyListNothingFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attach set to false, the view comes back detached and the caller must
    // add it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_spotify_list_nothing_found, null, false, component);
  }

  public static SpotifyListNothingFoundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SpotifyListNothingFoundBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the binding made for this layout id extends this class.
    return (SpotifyListNothingFoundBinding)bind(component, view, R.layout.fragment_spotify_list_nothing_found);
  }
}
