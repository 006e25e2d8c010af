/*
 * Provides the NavDirections reachable from the permission-missing screen: forwarded global
 * actions, an argument-free action toward home, and an action toward the searching screen that can
 * carry an optional directConnectAddress. That last action stores its argument in a HashMap only
 * when setDirectConnectAddress is called. Even so, getArguments always emits the key and writes
 * null when the address was never set. Equality compares key presence before values, so an address
 * that was never set differs from one set explicitly to null.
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

public class PermissionMissingFragmentDirections {
  private PermissionMissingFragmentDirections() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // Pass-through to GlobalDirections, returned unchanged.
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
  public static NavDirections actionPermissionMissingFragmentToHomeFragment() {
    // Carries no arguments; only the action id identifies the move to home.
    return new ActionOnlyNavDirections(R.id.action_permissionMissingFragment_to_homeFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionPermissionMissingFragmentToSearchingFragment actionPermissionMissingFragmentToSearchingFragment(
      ) {
    // Starts with no directConnectAddress entry; setDirectConnectAddress may add one, including a
    // null one.
    return new ActionPermissionMissingFragmentToSearchingFragment();
  }

  public static class ActionPermissionMissingFragmentToSearchingFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionPermissionMissingFragmentToSearchingFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionPermissionMissingFragmentToSearchingFragment setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      // Null is accepted and stored, so after this call the key is present even when its value is
      // null.
      this.arguments.put("directConnectAddress", directConnectAddress);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("directConnectAddress")) {
        String directConnectAddress = (String) arguments.get("directConnectAddress");
        __result.putString("directConnectAddress", directConnectAddress);
      } else {
        // Writing an explicit null keeps the key present, so a receiver that checks containsKey
        // finds the argument either way.
        __result.putString("directConnectAddress", null);
      }
      return __result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      return R.id.action_permissionMissingFragment_to_searchingFragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getDirectConnectAddress() {
      return (String) arguments.get("directConnectAddress");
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
      ActionPermissionMissingFragmentToSearchingFragment that = (ActionPermissionMissingFragmentToSearchingFragment) object;
      // An action that never had the address set and one set to null differ here, even though both
      // getters return null.
      if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
        return false;
      }
      if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null)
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
      result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
      // With no address or a null one, the hash is 31 * 31 + actionId, that is 961 + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPermissionMissingFragmentToSearchingFragment(actionId=" + getActionId() + "){"
          + "directConnectAddress=" + getDirectConnectAddress()
          + "}";
    }
  }
}
