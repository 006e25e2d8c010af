/*
 * Groups the app-wide navigation actions for the onboarding package by forwarding each static call
 * to GlobalDirections. Onboarding code can then reach them without depending on another package's
 * directions class. The class holds no state, cannot be instantiated, and returns whatever
 * GlobalDirections builds.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;

public class OnboardingGlobalDirections {
  private OnboardingGlobalDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Forwarded without change and with no arguments added, so the returned action behaves exactly
    // as GlobalDirections defines it.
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
