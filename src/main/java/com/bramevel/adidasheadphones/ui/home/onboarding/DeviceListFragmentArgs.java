/*
 * Holds the optional directConnectAddress for the device-list screen and converts it between a
 * navigation Bundle or SavedStateHandle and a typed getter. Reading from either source never
 * fails: a missing key is recorded as an explicit null. Writing back always emits the key, null
 * included. DeviceListFragmentArgsBuilder can start empty or from existing arguments, and it
 * copies its map into each built instance. Because the no-argument builder leaves the key absent,
 * equality can tell such an instance from one read out of a Bundle even when both addresses are
 * null.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class DeviceListFragmentArgs implements NavArgs {
  /**
   * Lacks the key only for instances built from an empty builder; the from* readers always insert
   * it.
   */
  private final HashMap arguments = new HashMap();

  private DeviceListFragmentArgs() {
  }

  private DeviceListFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static DeviceListFragmentArgs fromSavedStateHandle(@NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
    DeviceListFragmentArgs __result = new DeviceListFragmentArgs();
    if (savedStateHandle.contains("directConnectAddress")) {
      String directConnectAddress;
      // There is no null check because the argument is nullable; a stored null is kept as is.
      directConnectAddress = (String) savedStateHandle.get("directConnectAddress");
      __result.arguments.put("directConnectAddress", directConnectAddress);
    } else {
      // Stores null as the default, matching what toBundle writes for an absent value.
      __result.arguments.put("directConnectAddress", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static DeviceListFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DeviceListFragmentArgs __result = new DeviceListFragmentArgs();
    // Sets the Bundle's class loader for unmarshalling before any value is read.
    bundle.setClassLoader(DeviceListFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("directConnectAddress")) {
      String directConnectAddress;
      // getString also yields null for a non-String value, and that null is kept as the argument.
      directConnectAddress = bundle.getString("directConnectAddress");
      __result.arguments.put("directConnectAddress", directConnectAddress);
    } else {
      __result.arguments.put("directConnectAddress", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getDirectConnectAddress() {
    return (String) arguments.get("directConnectAddress");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("directConnectAddress")) {
      String directConnectAddress = (String) arguments.get("directConnectAddress");
      __result.putString("directConnectAddress", directConnectAddress);
    } else {
      // Always writes the key, so fromBundle on this output takes the present-key branch and
      // restores the same value.
      __result.putString("directConnectAddress", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
    androidx.lifecycle.SavedStateHandle __result = new androidx.lifecycle.SavedStateHandle();
    if (arguments.containsKey("directConnectAddress")) {
      String directConnectAddress = (String) arguments.get("directConnectAddress");
      __result.set("directConnectAddress", directConnectAddress);
    } else {
      __result.set("directConnectAddress", null);
    }
    return __result;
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
    DeviceListFragmentArgs that = (DeviceListFragmentArgs) object;
    // Compared before the values, so an absent key and a stored null count as different.
    if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
      return false;
    }
    if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null)
       {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null address gives 31; otherwise the result is 31 + h for an address hash h.
    result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DeviceListFragmentArgs{"
        + "directConnectAddress=" + getDirectConnectAddress()
        + "}";
  }

  public static final class DeviceListFragmentArgsBuilder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public DeviceListFragmentArgsBuilder(@NonNull DeviceListFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Leaves the map empty; getDirectConnectAddress then returns null until a value is set.
     */
    public DeviceListFragmentArgsBuilder() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeviceListFragmentArgs build() {
      DeviceListFragmentArgs result = new DeviceListFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DeviceListFragmentArgsBuilder setDirectConnectAddress(
        @Nullable String directConnectAddress) {
      // Null is stored as a real entry, which equals() treats differently from having no entry.
      this.arguments.put("directConnectAddress", directConnectAddress);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getDirectConnectAddress() {
      return (String) arguments.get("directConnectAddress");
    }
  }
}
