/*
 * Holds the single required press type handed to the gesture settings screen. The receiving side
 * rebuilds it from a Bundle or a SavedStateHandle, and both reject a missing key. It can be
 * written back out to either form or built directly through the nested Builder. Values live in a
 * raw map keyed by argument name, so every reader casts back to int.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ABGestureSettingsFragmentArgs implements NavArgs {
  /**
   * Every construction path either stores pressType or throws, so the key is always present once
   * an instance exists.
   */
  private final HashMap arguments = new HashMap();

  private ABGestureSettingsFragmentArgs() {
  }

  /**
   * Copies the entries, so later Builder changes don't reach an instance that is already built.
   */
  private ABGestureSettingsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ABGestureSettingsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ABGestureSettingsFragmentArgs __result = new ABGestureSettingsFragmentArgs();
    bundle.setClassLoader(ABGestureSettingsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("pressType")) {
      int pressType;
      pressType = bundle.getInt("pressType");
      __result.arguments.put("pressType", pressType);
    } else {
      // With no default value, a navigation that omits the argument fails here rather than later,
      // when unboxing a missing value would throw a NullPointerException.
      throw new IllegalArgumentException("Required argument \"pressType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ABGestureSettingsFragmentArgs fromSavedStateHandle(
      @NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
    ABGestureSettingsFragmentArgs __result = new ABGestureSettingsFragmentArgs();
    if (savedStateHandle.contains("pressType")) {
      int pressType;
      pressType = savedStateHandle.get("pressType");
      __result.arguments.put("pressType", pressType);
    } else {
      throw new IllegalArgumentException("Required argument \"pressType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Unboxes the stored Integer; because the key is always present, the cast never sees null.
   */
  public int getPressType() {
    return (int) arguments.get("pressType");
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the value under the same key that fromBundle reads, so toBundle followed by
    // fromBundle gives an equal instance.
    if (arguments.containsKey("pressType")) {
      int pressType = (int) arguments.get("pressType");
      __result.putInt("pressType", pressType);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
    androidx.lifecycle.SavedStateHandle __result = new androidx.lifecycle.SavedStateHandle();
    if (arguments.containsKey("pressType")) {
      int pressType = (int) arguments.get("pressType");
      __result.set("pressType", pressType);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ABGestureSettingsFragmentArgs that = (ABGestureSettingsFragmentArgs) object;
    // Presence is compared first, so a key held on only one side returns false before getPressType
    // tries to unbox it.
    if (arguments.containsKey("pressType") != that.arguments.containsKey("pressType")) {
      return false;
    }
    if (getPressType() != that.getPressType()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: press type 3 gives 31*1+3 = 34, which matches for any two equal instances.
    result = 31 * result + getPressType();
    return result;
  }

  @Override
  public String toString() {
    return "ABGestureSettingsFragmentArgs{"
        + "pressType=" + getPressType()
        + "}";
  }

  /**
   * Both constructors set pressType before build can run, either by copying an existing instance
   * or by taking the value directly.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull ABGestureSettingsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(int pressType) {
      this.arguments.put("pressType", pressType);
    }

    @NonNull
    public ABGestureSettingsFragmentArgs build() {
      ABGestureSettingsFragmentArgs result = new ABGestureSettingsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPressType(int pressType) {
      this.arguments.put("pressType", pressType);
      return this;
    }

    public int getPressType() {
      return (int) arguments.get("pressType");
    }
  }
}
