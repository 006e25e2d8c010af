/*
 * Builds the navigation actions that leave the gesture settings screen. Three of them take no
 * arguments and carry only a destination action id. The fourth forwards to the shared web-view
 * action. Callers hand the returned directions to a navigation controller, and the private
 * constructor keeps the class a static factory.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class ABGestureSettingsFragmentDirections {
  private ABGestureSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections toAppConnectionFragment() {
    return new ActionOnlyNavDirections(R.id.action_ABGestureSettingsFragment_to_appConnectionFragment);
  }

  @NonNull
  public static NavDirections toRuntasticNotFoundFragment() {
    return new ActionOnlyNavDirections(R.id.action_ABGestureSettingsFragment_to_runtasticNotFoundFragment);
  }

  @NonNull
  public static NavDirections toSpotifyListFragment() {
    return new ActionOnlyNavDirections(R.id.action_ABGestureSettingsFragment_to_spotifyListFragment);
  }

  /**
   * Delegates unchanged, so any bundling of the header and URL happens in the global web-view
   * directions.
   */
  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
