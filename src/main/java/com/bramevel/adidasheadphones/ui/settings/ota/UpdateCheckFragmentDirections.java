/*
 * The one action that leaves the update check screen: to the screen that asks for a Bluetooth
 * connection when the headset is not connected.
 */
package com.bramevel.adidasheadphones.ui.settings.ota;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;
import com.bramevel.adidasheadphones.R;

public class UpdateCheckFragmentDirections {
  private UpdateCheckFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionUpdateCheckFragmentToUpdateBtcNotConnectedFragment() {
    return new ActionOnlyNavDirections(R.id.action_updateCheckFragment_to_updateBtcNotConnectedFragment);
  }
}
