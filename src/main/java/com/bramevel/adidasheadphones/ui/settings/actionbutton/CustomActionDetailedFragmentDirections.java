/*
 * Builds the navigation actions that leave the custom action detail screen. There are three
 * argument-free actions, each just a destination action id wrapped for the navigation controller,
 * plus the shared web-view action, which forwards a header resource and URL unchanged. The private
 * constructor leaves only the static factories.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class CustomActionDetailedFragmentDirections {
  private CustomActionDetailedFragmentDirections() {
  }

  @NonNull
  public static NavDirections toAppConnectionFragment() {
    return new ActionOnlyNavDirections(R.id.action_customActionDetailedFragment_to_appConnectionFragment);
  }

  @NonNull
  public static NavDirections toCAspotifyListFragment() {
    return new ActionOnlyNavDirections(R.id.action_customActionDetailedFragment_to_CAspotifyListFragment);
  }

  @NonNull
  public static NavDirections toRuntasticNotFoundFragment() {
    return new ActionOnlyNavDirections(R.id.action_customActionDetailedFragment_to_RuntasticNotFoundFragment);
  }

  /**
   * Returns the global web-view action, so this screen reaches the web view the same way the other
   * settings screens do.
   */
  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
