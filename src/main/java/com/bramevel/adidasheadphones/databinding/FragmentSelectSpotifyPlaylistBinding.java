/*
 * Declares the typed holder for the select-playlist layout; a generated subclass fills the four
 * view fields through the protected constructor. Every static entry point delegates to
 * ViewDataBinding: inflate calls inflateInternal with R.layout.fragment_select_spotify_playlist,
 * and bind calls ViewDataBinding.bind with the same layout id. The overloads without a component
 * argument supply DataBindingUtil.getDefaultComponent().
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentSelectSpotifyPlaylistBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout playlistContainer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final RecyclerView playlistRecycler;

  /**
   * _localFieldCount is passed straight to ViewDataBinding and is the number of observable fields
   * the subclass tracks. The views arrive already resolved from the subclass's slot array.
   */
  protected FragmentSelectSpotifyPlaylistBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, FrameLayout playlistContainer,
      ProgressBar loadingIndicator, RecyclerView playlistRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.playlistContainer = playlistContainer;
    this.loadingIndicator = loadingIndicator;
    this.playlistRecycler = playlistRecycler;
  }

  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates through the deprecated overload that takes a component, with no parent and no
    // attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    // inflateInternal inflates the layout, attaches it to parent when attachToParent is true, and
    // returns the binding created for its root.
    return ViewDataBinding.<FragmentSelectSpotifyPlaylistBinding>inflateInternal(inflater, R.layout.fragment_select_spotify_playlist, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSelectSpotifyPlaylistBinding>inflateInternal(inflater, R.layout.fragment_select_spotify_playlist, null, false, component);
  }

  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSelectSpotifyPlaylistBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout; bind picks the binding class
    // registered for R.layout.fragment_select_spotify_playlist.
    return (FragmentSelectSpotifyPlaylistBinding)bind(component, view, R.layout.fragment_select_spotify_playlist);
  }
}
