/*
 * Builds the navigation directions for the graph's global actions. Two actions have no arguments
 * and are plain ActionOnlyNavDirections wrapping an action id. The other three return small
 * classes that hold one optional, nullable string argument in a per-instance map. A caller gets
 * one from a static factory, may call its setter, and hands it to the navigator, which reads
 * getActionId and getArguments. Equality and hashing cover the argument and the action id, so two
 * directions with the same target and value compare equal.
 */
package com.bramevel.adidasheadphones;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class GlobalDirections {
  /**
   * No instances; everything is reached through the static factories.
   */
  private GlobalDirections() {
  }

  @NonNull
  public static ActionGlobalToSearchingFragment actionGlobalToSearchingFragment() {
    // The new instance starts with an empty argument map, and calling the setter is optional.
    return new ActionGlobalToSearchingFragment();
  }

  @NonNull
  public static ActionGlobalWelcomeFragment actionGlobalWelcomeFragment() {
    return new ActionGlobalWelcomeFragment();
  }

  @NonNull
  public static NavDirections actionGlobalHomeConnectingFragment() {
    // With no arguments, the library's ActionOnlyNavDirections carries only the id and an empty
    // bundle.
    return new ActionOnlyNavDirections(R.id.action_global_homeConnectingFragment);
  }

  @NonNull
  public static NavDirections actionGlobalHomeFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_homeFragment);
  }

  @NonNull
  public static ActionGlobalPermissionMissing actionGlobalPermissionMissing() {
    return new ActionGlobalPermissionMissing();
  }

  public static class ActionGlobalToSearchingFragment implements NavDirections {
    /**
     * A raw map keyed by argument name. A present key records that the setter was called, even
     * when it was called with null.
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalToSearchingFragment() {
    }

    @NonNull
    public ActionGlobalToSearchingFragment setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      // Putting null still adds the key, so equals can tell an explicit null from an unset value.
      this.arguments.put("directConnectAddress", directConnectAddress);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "GenericCastToPrimitive"})
    public Bundle getArguments() {
      // A fresh Bundle is built on every call, so changing the returned bundle never alters this
      // object.
      Bundle __result = new Bundle();
      if (arguments.containsKey("directConnectAddress")) {
        String directConnectAddress = (String) arguments.get("directConnectAddress");
        __result.putString("directConnectAddress", directConnectAddress);
      } else {
        // The key is written even when unset, so the destination always finds
        // "directConnectAddress", null in both the unset and the explicit-null case.
        __result.putString("directConnectAddress", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_to_searchingFragment;
    }

    @Nullable
    public String getDirectConnectAddress() {
      // Returns null both when the setter was never called and when it was called with null.
      return (String) arguments.get("directConnectAddress");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalToSearchingFragment that = (ActionGlobalToSearchingFragment) object;
      // An unset argument and an explicit null give the same bundle, but key presence is compared
      // first, so these two objects are not equal.
      if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
        return false;
      }
      // Null-safe value comparison: two nulls match, and a null never matches a non-null.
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
      // The value goes first and the action id second. With a null address and action id A, the
      // result is 31 * (31 * 1 + 0) + A = 961 + A, and int overflow simply wraps.
      result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Gives text such as
      // "ActionGlobalToSearchingFragment(actionId=A){directConnectAddress=null}" when the address
      // is unset.
      return "ActionGlobalToSearchingFragment(actionId=" + getActionId() + "){"
          + "directConnectAddress=" + getDirectConnectAddress()
          + "}";
    }
  }

  /**
   * Same pattern as above, with the single optional argument stored under "deviceAddress".
   */
  public static class ActionGlobalWelcomeFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalWelcomeFragment() {
    }

    @NonNull
    public ActionGlobalWelcomeFragment setDeviceAddress(
        @Nullable String deviceAddress) {
      this.arguments.put("deviceAddress", deviceAddress);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "GenericCastToPrimitive"})
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("deviceAddress")) {
        String deviceAddress = (String) arguments.get("deviceAddress");
        __result.putString("deviceAddress", deviceAddress);
      } else {
        // As in the searching action, the key is always present in the bundle and is null when
        // unset.
        __result.putString("deviceAddress", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_welcomeFragment;
    }

    @Nullable
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWelcomeFragment that = (ActionGlobalWelcomeFragment) object;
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
      result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalWelcomeFragment(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }

  /**
   * Same optional "deviceAddress" argument as the welcome action, but it targets a different
   * action id, so the two never compare equal.
   */
  public static class ActionGlobalPermissionMissing implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalPermissionMissing() {
    }

    @NonNull
    public ActionGlobalPermissionMissing setDeviceAddress(
        @Nullable String deviceAddress) {
      this.arguments.put("deviceAddress", deviceAddress);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "GenericCastToPrimitive"})
    public Bundle getArguments() {
      Bundle __result = new Bundle();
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
      return R.id.action_global_permission_missing;
    }

    @Nullable
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPermissionMissing that = (ActionGlobalPermissionMissing) object;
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
      result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalPermissionMissing(actionId=" + getActionId() + "){"
          + "deviceAddress=" + getDeviceAddress()
          + "}";
    }
  }
}
