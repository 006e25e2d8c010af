/*
 * Supplies the navigation actions that leave the home-connecting screen, as NavDirections objects
 * that each carry an action id and an argument Bundle for the Navigation component. Shared actions
 * hand back whatever GlobalDirections builds, and argument-free actions use
 * ActionOnlyNavDirections with a fixed id. The two nested classes keep their arguments in a map
 * that getArguments copies into a fresh Bundle on each call. Setters return this, so a caller can
 * create an action, set its argument and navigate in one expression.
 */
package com.bramevel.adidasheadphones.ui.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

import java.util.HashMap;

/**
 * Only static factories live here; the private constructor keeps the class from being
 * instantiated.
 */
public class HomeConnectingFragmentDirections {
  private HomeConnectingFragmentDirections() {
  }

  @NonNull
  public static NavDirections sharedActionOne() {
    // The five shared factories return GlobalDirections objects unchanged and add no
    // screen-specific id or argument.
    return GlobalDirections.actionGlobalHomeConnectingFragment();
  }

  @NonNull
  public static NavDirections sharedActionTwo() {
    return GlobalDirections.actionGlobalHomeFragment();
  }

  @NonNull
  public static GlobalDirections.ActionGlobalPermissionMissing sharedPairingAction() {
    return GlobalDirections.actionGlobalPermissionMissing();
  }

  @NonNull
  public static GlobalDirections.ActionGlobalToSearchingFragment sharedSettingsAction() {
    return GlobalDirections.actionGlobalToSearchingFragment();
  }

  @NonNull
  public static GlobalDirections.ActionGlobalWelcomeFragment sharedDevicesAction() {
    return GlobalDirections.actionGlobalWelcomeFragment();
  }

  @NonNull
  public static NavDirections toEnablePairingMode() {
    // Each ActionOnlyNavDirections here carries only its action id, with an empty argument set.
    return new ActionOnlyNavDirections(R.id.action_homeConnectingFragment_to_enablePairingModeFragment);
  }

  @NonNull
  public static NavDirections toEnablePairingModeGfp() {
    return new ActionOnlyNavDirections(R.id.action_homeConnectingFragment_to_enablePairingModeGFPFragment);
  }

  @NonNull
  public static NavDirections toEnabledPairingModeGfp() {
    return new ActionOnlyNavDirections(R.id.action_homeConnectingFragment_to_enabledPairingModeGFPFragment);
  }

  @NonNull
  public static ActionHomeConnectingToForceOtaFragment toForceOta(@NonNull String deviceAddress) {
    // The address is required here, unlike the optional one on the searching action, and it is
    // checked as soon as the object is built.
    return new ActionHomeConnectingToForceOtaFragment(deviceAddress);
  }

  @NonNull
  public static NavDirections toHomeFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeConnectingFragment_to_homeFragment);
  }

  @NonNull
  public static ActionHomeConnectingToSearchingFragment toSearchingFragment() {
    return new ActionHomeConnectingToSearchingFragment();
  }

  @NonNull
  public static NavDirections toUnsupportedPairing() {
    return new ActionOnlyNavDirections(R.id.action_homeConnectingFragment_to_unsupportedPairingFragment);
  }

  public static class ActionHomeConnectingToForceOtaFragment implements NavDirections {
    /**
     * Argument store keyed by name; a key is present only once a value has been put under it.
     */
    private final HashMap arguments = new HashMap();

    private ActionHomeConnectingToForceOtaFragment(@NonNull String deviceAddress) {
      // The @NonNull annotation is not enforced at run time, so a null is rejected here with
      // IllegalArgumentException.
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always puts deviceAddress, so this branch is always taken and the Bundle
      // always holds the address.
      if (arguments.containsKey("deviceAddress")) {
        String deviceAddress = (String) arguments.get("deviceAddress");
        __result.putString("deviceAddress", deviceAddress);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return com.bramevel.adidasheadphones.R.id.action_homeConnectingFragment_to_forceOTAFragment;
    }

    @NonNull
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }

    @NonNull
    public ActionHomeConnectingToForceOtaFragment setDeviceAddress(@NonNull String deviceAddress) {
      // Same null rule as the constructor, so the stored address can never become null.
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHomeConnectingToForceOtaFragment that = (ActionHomeConnectingToForceOtaFragment) object;
      // Two actions are equal only when both hold the key, their addresses match and their action
      // ids match.
      if (arguments.containsKey("deviceAddress") != that.arguments.containsKey("deviceAddress")) {
        return false;
      }
      if (getDeviceAddress() != null ? !getDeviceAddress().equals(that.getDeviceAddress()) : that.getDeviceAddress() != null) {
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
      // Standard 31-multiplier combination: for address hash h and action id a the result is 31 *
      // (31 + h) + a.
      result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeConnectingFragmentToForceOTAFragment(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }

  public static class ActionHomeConnectingToSearchingFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionHomeConnectingToSearchingFragment() {
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // An unset address is still written into the Bundle as null, so the receiving screen always
      // finds the key.
      if (arguments.containsKey("directConnectAddress")) {
        String directConnectAddress = (String) arguments.get("directConnectAddress");
        __result.putString("directConnectAddress", directConnectAddress);
      } else {
        __result.putString("directConnectAddress", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return com.bramevel.adidasheadphones.R.id.action_homeConnectingFragment_to_searchingFragment;
    }

    @Nullable
    public String getDirectConnectAddress() {
      return (String) arguments.get("directConnectAddress");
    }

    /**
     * Null is accepted; after this call the key counts as present even though its value is null.
     */
    @NonNull
    public ActionHomeConnectingToSearchingFragment setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      this.arguments.put("directConnectAddress", directConnectAddress);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHomeConnectingToSearchingFragment that = (ActionHomeConnectingToSearchingFragment) object;
      // Because presence is compared, an action whose address was set to null is not equal to one
      // never set, although both hash alike and both give a Bundle holding null.
      if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
        return false;
      }
      if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null) {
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
      // With no address the first term is 0, giving 31 * 31 + action id, that is 961 + action id.
      result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeConnectingFragmentToSearchingFragment(actionId=" + getActionId() + "){"
          + "directConnectAddress=" + getDirectConnectAddress()
          + "}";
    }
  }
}
