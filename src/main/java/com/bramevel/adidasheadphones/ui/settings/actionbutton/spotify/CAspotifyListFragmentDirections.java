/*
 * Supplies this list screen with an argument-free action back to the custom action detail screen
 * and the shared web-view action. Each call returns a new directions object for the navigation
 * controller.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class CAspotifyListFragmentDirections {
  private CAspotifyListFragmentDirections() {
  }

  /**
   * Carries only an action id, so any choice made on the list must reach the detail screen some
   * other way.
   */
  @NonNull
  public static NavDirections toCustomActionDetailedFragment() {
    return new ActionOnlyNavDirections(R.id.action_CAspotifyListFragment_to_customActionDetailedFragment);
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
