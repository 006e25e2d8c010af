/*
 * Data binding of fragment_update_check.xml, the firmware update check screen: title, paragraph,
 * loading bar, firmware version row, battery and internet warnings and the install button; the
 * fields are the layout's views, the concrete binding (SoftwareUpdateBinding) maps them.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

/**
 * Holds only final references, and the protected constructor sets each one exactly once. A
 * subclass must pass every view, plus the nested binding, in the constructor's parameter order.
 */
public abstract class UpdateCheckBinding extends ViewDataBinding {
  @NonNull
  public final TextView batteryWarningParagraph;

  @NonNull
  public final ConstraintLayout softwareUpdateRoot;

  @NonNull
  public final LinearLayoutCompat softwareAvailable;

  @NonNull
  public final Button softwareAvailableInstall;

  /**
   * The divider is typed as a plain View, so any widget-specific call on it needs a cast.
   */
  @NonNull
  public final View softwareUpToDateDivider;

  /**
   * This is a binding of an included layout rather than a view, so its inner views are reached
   * through that binding's own fields.
   */
  @NonNull
  public final AboutThisDeviceItemBinding softwareUpToDateFirmwareVersion;

  @NonNull
  public final TextView softwareUpdateInternetWarning;

  @NonNull
  public final ProgressBar softwareUpdateLoading;

  @NonNull
  public final TextView softwareUpdateParagraph;

  @NonNull
  public final TextView softwareUpdateTitle;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged. Several parameters share a type, so
   * swapping two TextView arguments still compiles but attaches views to the wrong fields.
   */
  protected UpdateCheckBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView batteryWarningParagraph,
      ConstraintLayout softwareUpdateRoot,
      LinearLayoutCompat softwareAvailable,
      Button softwareAvailableInstall,
      View softwareUpToDateDivider,
      AboutThisDeviceItemBinding softwareUpToDateFirmwareVersion,
      TextView softwareUpdateInternetWarning,
      ProgressBar softwareUpdateLoading,
      TextView softwareUpdateParagraph,
      TextView softwareUpdateTitle) {
    // The superclass must be initialised first, so the field assignments follow it.
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryWarningParagraph = batteryWarningParagraph;
    this.softwareUpdateRoot = softwareUpdateRoot;
    this.softwareAvailable = softwareAvailable;
    this.softwareAvailableInstall = softwareAvailableInstall;
    this.softwareUpToDateDivider = softwareUpToDateDivider;
    this.softwareUpToDateFirmwareVersion = softwareUpToDateFirmwareVersion;
    this.softwareUpdateInternetWarning = softwareUpdateInternetWarning;
    this.softwareUpdateLoading = softwareUpdateLoading;
    this.softwareUpdateParagraph = softwareUpdateParagraph;
    this.softwareUpdateTitle = softwareUpdateTitle;
  }

  @NonNull
  public static UpdateCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component currently held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdateCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<UpdateCheckBinding>inflateInternal(inflater, R.layout.fragment_update_check, root, attachToRoot, component);
  }

  @NonNull
  public static UpdateCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdateCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the returned root view to a
    // hierarchy.
    return ViewDataBinding.<UpdateCheckBinding>inflateInternal(inflater, R.layout.fragment_update_check, null, false, component);
  }

  public static UpdateCheckBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UpdateCheckBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup goes by the fragment_update_check layout id and the result is cast, so the view
    // must have been inflated from that layout.
    return (UpdateCheckBinding)bind(component, view, R.layout.fragment_update_check);
  }
}
