/*
 * Supplies the navigation actions from the background-permission screen: forwarded global actions
 * and one argument-free action toward home. It keeps no state, and each static method returns a
 * new or forwarded NavDirections built from a fixed resource id.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.GlobalDirections;

public class RequestBackgroundPermissionFragmentDirections {
  private RequestBackgroundPermissionFragmentDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Forwarded to GlobalDirections; this class adds nothing to the returned action.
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

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionRequestBackgroundPermissionFragmentToHomeFragment(
      ) {
    // Only the action id travels, so the destination receives an empty argument Bundle.
    return new ActionOnlyNavDirections(R.id.action_requestBackgroundPermissionFragment_to_homeFragment);
  }
}
