/*
 * Supplies the pager version of the custom action settings with the same two exits as the
 * non-pager screen: an argument-free action to the detail screen and the shared web-view action.
 * Only the action id differs.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class CustomActionSettingsPagerFragmentDirections {
  private CustomActionSettingsPagerFragmentDirections() {
  }

  @NonNull
  public static NavDirections toCustomActionDetailedFragment() {
    // Uses the pager's own action id, which the navigation graph must define for this screen.
    return new ActionOnlyNavDirections(R.id.action_customActionSettingsPagerFragment_to_customActionDetailedFragment);
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }
}
