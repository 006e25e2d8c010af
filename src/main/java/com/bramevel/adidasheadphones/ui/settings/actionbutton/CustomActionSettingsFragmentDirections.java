/*
 * Supplies the custom action settings screen with one argument-free action to the detail screen
 * and the shared web-view action. Each factory returns a fresh directions object for a navigation
 * controller.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class CustomActionSettingsFragmentDirections {
  private CustomActionSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections toCustomActionDetailedFragment() {
    return new ActionOnlyNavDirections(R.id.action_customActionSettingsFragment_to_customActionDetailedFragment);
  }

  /**
   * Header and URL pass through untouched to the global web-view factory.
   */
  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
