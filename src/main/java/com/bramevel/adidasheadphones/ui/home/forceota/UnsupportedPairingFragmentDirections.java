/*
 * Lists the navigation actions available from the unsupported-pairing screen. Global actions are
 * forwarded to GlobalDirections. The only local action, toward the force-OTA screen, is a nested
 * NavDirections class that holds a required deviceAddress. Its getArguments writes that address
 * under the same key that ForceOTAFragmentArgs.fromBundle reads and requires. A caller must supply
 * a non-null address at creation and may replace it with setDeviceAddress before navigating.
 * Equality and hashing combine the address with the action id.
 */
package com.bramevel.adidasheadphones.ui.home.forceota;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.GlobalDirections;

import java.util.HashMap;

public class UnsupportedPairingFragmentDirections {
  private UnsupportedPairingFragmentDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Pass-through to GlobalDirections; this class adds no arguments of its own.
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
  public static ActionUnsupportedPairingFragmentToForceOTAFragment actionUnsupportedPairingFragmentToForceOTAFragment(
      @NonNull String deviceAddress) {
    // The nested action's constructor is private, so this factory is the only way to create one,
    // and the null check always runs.
    return new ActionUnsupportedPairingFragmentToForceOTAFragment(deviceAddress);
  }

  public static class ActionUnsupportedPairingFragmentToForceOTAFragment implements NavDirections {
    /**
     * Holds the action's arguments by name; the constructor makes sure "deviceAddress" is present
     * and non-null from the start.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionUnsupportedPairingFragmentToForceOTAFragment(@NonNull String deviceAddress) {
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionUnsupportedPairingFragmentToForceOTAFragment setDeviceAddress(
        @NonNull String deviceAddress) {
      // Same explicit null check as the constructor, since @NonNull alone does not stop a null at
      // run time.
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
      // Returns this so calls can be chained before the action is used for navigation.
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The key is always present for this class, so the resulting Bundle always contains the
      // address string.
      if (arguments.containsKey("deviceAddress")) {
        String deviceAddress = (String) arguments.get("deviceAddress");
        __result.putString("deviceAddress", deviceAddress);
      }
      return __result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      // Fixed for the class; equals and hashCode still include it alongside the address.
      return R.id.action_unsupportedPairingFragment_to_forceOTAFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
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
      ActionUnsupportedPairingFragmentToForceOTAFragment that = (ActionUnsupportedPairingFragmentToForceOTAFragment) object;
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
      // For an address hash h the result is 31 * (31 + h) + actionId, and int overflow simply
      // wraps.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUnsupportedPairingFragmentToForceOTAFragment(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }
}
