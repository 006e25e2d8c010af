/*
 * Lists the navigation actions that leave the device-list screen. Most local actions carry no
 * arguments and are plain ActionOnlyNavDirections built from resource ids. The move to the welcome
 * screen uses a nested NavDirections class that holds an optional deviceAddress. That class stores
 * the address only once setDeviceAddress is called, but it always writes the key into its argument
 * Bundle, as null when unset. Global actions are forwarded unchanged to GlobalDirections. Every
 * factory returns a new object on each call, so adjusting one welcome action never affects
 * another.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.GlobalDirections;

import java.util.HashMap;

public class DeviceListFragmentDirections {
  private DeviceListFragmentDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceListFragmentToEnablePairingModeFragment(
      ) {
    // Only the action id is carried, so the destination gets an empty argument Bundle.
    return new ActionOnlyNavDirections(R.id.action_deviceListFragment_to_enablePairingModeFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceListFragmentToEnablePairingModeFragmentGFP(
      ) {
    // Differs from the next method's name by one letter, Enable versus Enabled, and resolves to a
    // different resource id.
    return new ActionOnlyNavDirections(R.id.action_deviceListFragment_to_enablePairingModeFragmentGFP);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceListFragmentToEnabledPairingModeFragmentGFP(
      ) {
    return new ActionOnlyNavDirections(R.id.action_deviceListFragment_to_enabledPairingModeFragmentGFP);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceListFragmentToHomeFragment() {
    return new ActionOnlyNavDirections(R.id.action_deviceListFragment_to_homeFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceListFragmentToPairingDoneFragment() {
    return new ActionOnlyNavDirections(R.id.action_deviceListFragment_to_pairingDoneFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionDeviceListFragmentToWelcomeFragment actionDeviceListFragmentToWelcomeFragment(
      ) {
    // Starts with no deviceAddress entry; getArguments still writes the key, with a null value.
    return new ActionDeviceListFragmentToWelcomeFragment();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Forwarded unchanged to GlobalDirections.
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

  public static class ActionDeviceListFragmentToWelcomeFragment implements NavDirections {
    /**
     * Holds deviceAddress only after setDeviceAddress is called; until then the getter returns
     * null.
     */
    private final HashMap arguments = new HashMap();

    private ActionDeviceListFragmentToWelcomeFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionDeviceListFragmentToWelcomeFragment setDeviceAddress(
        @Nullable String deviceAddress) {
      // Accepts null and stores it, which makes the key present.
      this.arguments.put("deviceAddress", deviceAddress);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("deviceAddress")) {
        String deviceAddress = (String) arguments.get("deviceAddress");
        __result.putString("deviceAddress", deviceAddress);
      } else {
        // An unset address is written as an explicit null, so the key always appears in the
        // Bundle.
        __result.putString("deviceAddress", null);
      }
      return __result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_deviceListFragment_to_welcomeFragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass())
         {
        return false;
      }
      ActionDeviceListFragmentToWelcomeFragment that = (ActionDeviceListFragmentToWelcomeFragment) object;
      // An action whose address was never set differs from one set to null, although both getters
      // return null.
      if (arguments.containsKey("deviceAddress") != that.arguments.containsKey("deviceAddress")) {
        return false;
      }
      if (getDeviceAddress() != null ? !getDeviceAddress().equals(that.getDeviceAddress()) : that.getDeviceAddress() != null)
         {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      // For an unset or null address the hash is 31 * 31 + actionId = 961 + actionId; for an
      // address hash h it is 31 * (31 + h) + actionId.
      return result;
    }

    @Override
    public String toString() {
      return "ActionDeviceListFragmentToWelcomeFragment(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }
}
