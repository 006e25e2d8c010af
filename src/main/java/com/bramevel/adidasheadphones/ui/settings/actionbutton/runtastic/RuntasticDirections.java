/*
 * Gives this screen only the shared web-view action, forwarding the header resource and URL
 * unchanged to the global directions.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.WebViewDirections;

public class RuntasticDirections {
  private RuntasticDirections() {
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
