/*
 * Gives this screen one navigation factory that passes a header resource and a web address
 * unchanged to the shared global web-view action.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisDevice;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.WebViewDirections;

public class AboutThisDeviceDirections {
  private AboutThisDeviceDirections() {
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
