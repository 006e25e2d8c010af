/*
 * Carries the single required deviceAddress string for the force-OTA screen between a navigation
 * Bundle or SavedStateHandle and typed Java access. Values live in a raw HashMap keyed by argument
 * name. fromBundle and fromSavedStateHandle fill it and reject a missing or null address, and
 * toBundle and toSavedStateHandle write it back under the same key. ForceOTAFragmentArgsBuilder is
 * a second way in; it copies its own map into a new instance at build time. Equality and hashing
 * depend only on the stored address.
 */
package com.bramevel.adidasheadphones.ui.home.forceota;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ForceOTAFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ForceOTAFragmentArgs() {
  }

  /**
   * Copies the entries with putAll instead of keeping the caller's map, so a builder that is
   * changed after build() cannot alter this instance.
   */
  private ForceOTAFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ForceOTAFragmentArgs fromSavedStateHandle(@NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
    ForceOTAFragmentArgs __result = new ForceOTAFragmentArgs();
    // A key that is present but mapped to null still fails below; only a non-null value gets
    // through.
    if (savedStateHandle.contains("deviceAddress")) {
      String deviceAddress;
      deviceAddress = (String) savedStateHandle.get("deviceAddress");
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("deviceAddress", deviceAddress);
    } else {
      throw new IllegalArgumentException("Required argument \"deviceAddress\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ForceOTAFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ForceOTAFragmentArgs __result = new ForceOTAFragmentArgs();
    // Sets the loader the Bundle uses when unmarshalling its contents, before any key is read.
    bundle.setClassLoader(ForceOTAFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("deviceAddress")) {
      String deviceAddress;
      // getString returns null both for a stored null and for a value that is not a String, so
      // both cases throw below.
      deviceAddress = bundle.getString("deviceAddress");
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("deviceAddress", deviceAddress);
    } else {
      throw new IllegalArgumentException("Required argument \"deviceAddress\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getDeviceAddress() {
    return (String) arguments.get("deviceAddress");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Every construction path stores the key, so the Bundle always carries the address in the
    // shape fromBundle expects, and a round trip restores the same value.
    if (arguments.containsKey("deviceAddress")) {
      String deviceAddress = (String) arguments.get("deviceAddress");
      __result.putString("deviceAddress", deviceAddress);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
    androidx.lifecycle.SavedStateHandle __result = new androidx.lifecycle.SavedStateHandle();
    if (arguments.containsKey("deviceAddress")) {
      String deviceAddress = (String) arguments.get("deviceAddress");
      __result.set("deviceAddress", deviceAddress);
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
    ForceOTAFragmentArgs that = (ForceOTAFragmentArgs) object;
    // Presence is compared before values, so an absent key and a stored null are told apart.
    if (arguments.containsKey("deviceAddress") != that.arguments.containsKey("deviceAddress")) {
      return false;
    }
    if (getDeviceAddress() != null ? !getDeviceAddress().equals(that.getDeviceAddress()) : that.getDeviceAddress() != null)
       {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starting from 1, an address with hash h gives 31 + h; a null address would give 31.
    result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ForceOTAFragmentArgs{"
        + "deviceAddress=" + getDeviceAddress()
        + "}";
  }

  public static final class ForceOTAFragmentArgsBuilder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public ForceOTAFragmentArgsBuilder(@NonNull ForceOTAFragmentArgs original) {
      // Copies the existing arguments so the builder can change them without touching original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public ForceOTAFragmentArgsBuilder(@NonNull String deviceAddress) {
      // Annotations are not enforced at run time, so null is rejected explicitly here and again in
      // setDeviceAddress.
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ForceOTAFragmentArgs build() {
      ForceOTAFragmentArgs result = new ForceOTAFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ForceOTAFragmentArgsBuilder setDeviceAddress(@NonNull String deviceAddress) {
      if (deviceAddress == null) {
        throw new IllegalArgumentException("Argument \"deviceAddress\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deviceAddress", deviceAddress);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDeviceAddress() {
      return (String) arguments.get("deviceAddress");
    }
  }
}
