/*
 * Supplies the NavDirections that can be taken from the force-OTA screen. There is one local
 * action with no arguments, built from its resource id, plus pass-throughs to the app-wide actions
 * in GlobalDirections. The class cannot be instantiated, and every method is a static factory that
 * returns a fresh object on each call.
 */
package com.bramevel.adidasheadphones.ui.home.forceota;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.GlobalDirections;

public class ForceOTAFragmentDirections {
  private ForceOTAFragmentDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionForceOTAFragmentToOptionalGuideMainFragment(
      ) {
    // ActionOnlyNavDirections carries only the action id, so the destination receives an empty
    // argument Bundle.
    return new ActionOnlyNavDirections(R.id.action_forceOTAFragment_to_optionalGuideMainFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Forwarding keeps the global actions reachable from this screen's directions class; the
    // result is whatever GlobalDirections builds.
    return GlobalDirections.actionGlobalHomeConnectingFragment();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeFragment() {
    return GlobalDirections.actionGlobalHomeFragment();
  }

  /**
   * @return {@link GlobalDirections.ActionGlobalPermissionMissing} action for this
   *     destination.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static GlobalDirections.ActionGlobalPermissionMissing actionGlobalPermissionMissing(
      ) {
    return GlobalDirections.actionGlobalPermissionMissing();
  }

  /**
   * @return {@link GlobalDirections.ActionGlobalToSearchingFragment} action for
   *     this destination.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static GlobalDirections.ActionGlobalToSearchingFragment actionGlobalToSearchingFragment(
      ) {
    return GlobalDirections.actionGlobalToSearchingFragment();
  }

  /**
   * @return {@link GlobalDirections.ActionGlobalWelcomeFragment} action for this
   *     destination.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static GlobalDirections.ActionGlobalWelcomeFragment actionGlobalWelcomeFragment(
      ) {
    return GlobalDirections.actionGlobalWelcomeFragment();
  }
}
