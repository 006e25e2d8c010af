/*
 * Creates the navigation actions that leave the action-button settings screen. One takes no
 * arguments, one forwards to the shared web-view action, and one carries a press type to the
 * gesture settings screen. That last action is a nested class that keeps the press type in a raw
 * map and turns it into a Bundle when navigation asks for arguments. It compares, hashes and
 * prints by press type and action id.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

import java.util.HashMap;

public class ABSettingsFragmentDirections {
  private ABSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections toGoogleAssistantFragment() {
    return new ActionOnlyNavDirections(R.id.action_ABSettingsFragment_to_GoogleAssistantFragment);
  }

  /**
   * The press type is stored as given and no range is checked here, so any int reaches the
   * destination's arguments.
   */
  @NonNull
  public static ActionABSettingsFragmentToABGestureSettingFragment toABGestureSetting(
      int pressType) {
    return new ActionABSettingsFragmentToABGestureSettingFragment(pressType);
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }

  public static class ActionABSettingsFragmentToABGestureSettingFragment implements NavDirections {
    /**
     * A raw map keyed by argument name: ints are boxed on put and unboxed by a cast on read. The
     * constructor always stores pressType, so the key is present for the object's whole life.
     */
    private final HashMap arguments = new HashMap();

    private ActionABSettingsFragmentToABGestureSettingFragment(int pressType) {
      this.arguments.put("pressType", pressType);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The Bundle key matches the one ABGestureSettingsFragmentArgs.fromBundle requires, so the
      // receiving screen can rebuild the value.
      if (arguments.containsKey("pressType")) {
        int pressType = (int) arguments.get("pressType");
        __result.putInt("pressType", pressType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_ABSettingsFragment_to_ABGestureSettingFragment;
    }

    public int getPressType() {
      return (int) arguments.get("pressType");
    }

    @NonNull
    public ActionABSettingsFragmentToABGestureSettingFragment setPressType(int pressType) {
      this.arguments.put("pressType", pressType);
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
      ActionABSettingsFragmentToABGestureSettingFragment that = (ActionABSettingsFragmentToABGestureSettingFragment) object;
      if (arguments.containsKey("pressType") != that.arguments.containsKey("pressType")) {
        return false;
      }
      if (getPressType() != that.getPressType()) {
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
      // Example: press type 2 gives 31*1+2 = 33, and then 31*33 plus the action id. Equal objects
      // match on both values, so their hashes agree.
      result = 31 * result + getPressType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionABSettingsFragmentToABGestureSettingFragment(actionId=" + getActionId() + "){"
          + "pressType=" + getPressType()
          + "}";
    }
  }
}
