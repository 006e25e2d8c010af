/*
 * Supplies the navigation actions that leave the home screen, each a NavDirections object with an
 * action id and an argument Bundle. The five shared actions come straight from GlobalDirections,
 * and the background-permission action has no arguments. Each of the three nested classes holds
 * one optional String argument in a map. Its getArguments turns that map into a Bundle that always
 * contains the key, with null when nothing was set. Callers take a fresh action from a factory,
 * may chain a setter, and pass the result on to navigate.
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

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  /**
   * These shared factories return GlobalDirections objects unchanged, exactly as the
   * home-connecting directions do.
   */
  @NonNull
  public static NavDirections sharedActionOne() {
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
  public static NavDirections toRequestBackgroundPermission() {
    // No arguments are needed, so ActionOnlyNavDirections with just the id is enough.
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_requestBackgroundPermissionFragment);
  }

  @NonNull
  public static ActionHomeToSearchingFragment toSearchingFragment() {
    // Both searching actions take the same directConnectAddress argument; they differ in the
    // action id they report.
    return new ActionHomeToSearchingFragment();
  }

  @NonNull
  public static ActionHomeToSearchingFragmentClearStack toSearchingFragmentClearStack() {
    return new ActionHomeToSearchingFragmentClearStack();
  }

  @NonNull
  public static ActionHomeToWelcomeFragment toWelcomeFragment() {
    return new ActionHomeToWelcomeFragment();
  }

  public static class ActionHomeToSearchingFragment implements NavDirections {
    /**
     * Name-to-value store that stays empty until a setter is called.
     */
    private final HashMap arguments = new HashMap();

    private ActionHomeToSearchingFragment() {
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Unset and set-to-null both put null under the key, so the destination always sees
      // directConnectAddress.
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
      return com.bramevel.adidasheadphones.R.id.action_homeFragment_to_searchingFragment;
    }

    @Nullable
    public String getDirectConnectAddress() {
      return (String) arguments.get("directConnectAddress");
    }

    @NonNull
    public ActionHomeToSearchingFragment setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      // Null is stored as a value, which makes containsKey true from then on.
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
      ActionHomeToSearchingFragment that = (ActionHomeToSearchingFragment) object;
      // Presence of the key is compared as well as its value, so a fresh action and one with the
      // address set to null are not equal.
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
      // For address "x" (hash 120) and action id a, the result is 31 * (31 + 120) + a = 4681 + a.
      result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeFragmentToSearchingFragment(actionId=" + getActionId() + "){"
          + "directConnectAddress=" + getDirectConnectAddress()
          + "}";
    }
  }

  public static class ActionHomeToSearchingFragmentClearStack implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionHomeToSearchingFragmentClearStack() {
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Same defaulting as the plain searching action: the Bundle gets directConnectAddress even
      // when it was never set.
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
      // This id is the only thing setting the navigation apart from ActionHomeToSearchingFragment,
      // whose arguments and rules are identical.
      return com.bramevel.adidasheadphones.R.id.action_homeFragment_to_searchingFragment_clear_stack;
    }

    @Nullable
    public String getDirectConnectAddress() {
      return (String) arguments.get("directConnectAddress");
    }

    @NonNull
    public ActionHomeToSearchingFragmentClearStack setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      // Overwrites any earlier value and returns this so the call can be chained into navigate.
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
      ActionHomeToSearchingFragmentClearStack that = (ActionHomeToSearchingFragmentClearStack) object;
      // Equality follows the same three checks: key presence, address value, then action id.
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
      // Same hash scheme as the plain searching action; with no address the result is 961 + action
      // id.
      result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeFragmentToSearchingFragmentClearStack(actionId=" + getActionId() + "){"
          + "directConnectAddress=" + getDirectConnectAddress()
          + "}";
    }
  }

  public static class ActionHomeToWelcomeFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionHomeToWelcomeFragment() {
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // deviceAddress is optional here, unlike on the home-connecting force-OTA action, and an
      // unset value becomes a null entry.
      if (arguments.containsKey("deviceAddress")) {
        String deviceAddress = (String) arguments.get("deviceAddress");
        __result.putString("deviceAddress", deviceAddress);
      } else {
        __result.putString("deviceAddress", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_welcomeFragment;
    }

    @Nullable
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }

    @NonNull
    public ActionHomeToWelcomeFragment setDeviceAddress(@Nullable String deviceAddress) {
      // Accepts null, with no check, and stores it as a present key.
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
      ActionHomeToWelcomeFragment that = (ActionHomeToWelcomeFragment) object;
      // A fresh action and one with deviceAddress set to null differ here, since only one of them
      // holds the key.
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
      // A null address contributes 0, so the hash then depends only on the action id.
      result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints the action id and the current address; an address never set prints as null.
      return "ActionHomeFragmentToWelcomeFragment(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }
}
