/*
 * Gives this screen only the shared web-view action, passing the header resource and URL straight
 * through to the global directions.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.WebViewDirections;

public class SettingsActionButtonDirections {
  private SettingsActionButtonDirections() {
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
