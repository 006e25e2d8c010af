/*
 * Holds typed references to the solar modal's views and offers static inflate and bind entry
 * points for R.layout.fragment_modal_solar. The views are an icon, dividers, three LinearLayout
 * rows with a SwitchCompat each, and several title TextViews. The inflate overloads go through
 * ViewDataBinding.inflateInternal, and the bind overloads attach to a view that is already
 * inflated. The short forms fill in DataBindingUtil.getDefaultComponent(). Concrete subclasses
 * create the instances and run the rebind cycle.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

/**
 * Abstract: the data binding library picks the concrete class for this layout id.
 */
abstract public class ModalSolarBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.ImageView modalIcon;
  @NonNull
  public final View modalHeaderDivider;
  @NonNull
  public final android.widget.LinearLayout modalFirstRow;
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat modalFirstSwitch;
  @NonNull
  public final View modalSecondDivider;
  @NonNull
  public final android.widget.LinearLayout modalSecondRow;
  @NonNull
  public final android.widget.TextView modalSecondTitle;
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat modalSecondSwitch;
  @NonNull
  public final android.widget.TextView modalThirdTitle;
  @NonNull
  public final android.widget.LinearLayout modalThirdRow;
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat modalThirdSwitch;
  /**
   * The fourth and fifth titles have no row or switch field of their own.
   */
  @NonNull
  public final android.widget.TextView modalFourthTitle;
  @NonNull
  public final android.widget.TextView modalFifthTitle;

  /**
   * Thirteen views arrive in this exact order. A subclass must pass the same types in the same
   * positions, or a view ends up in the wrong field.
   */
  protected ModalSolarBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.ImageView modalIcon, View modalHeaderDivider,
      android.widget.LinearLayout modalFirstRow, androidx.appcompat.widget.SwitchCompat modalFirstSwitch,
      View modalSecondDivider, android.widget.LinearLayout modalSecondRow,
      android.widget.TextView modalSecondTitle,
      androidx.appcompat.widget.SwitchCompat modalSecondSwitch, android.widget.TextView modalThirdTitle,
      android.widget.LinearLayout modalThirdRow, androidx.appcompat.widget.SwitchCompat modalThirdSwitch,
      android.widget.TextView modalFourthTitle, android.widget.TextView modalFifthTitle) {
    // The superclass records the component, root and field count before the view fields are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.modalIcon = modalIcon;
    this.modalHeaderDivider = modalHeaderDivider;
    this.modalFirstRow = modalFirstRow;
    this.modalFirstSwitch = modalFirstSwitch;
    this.modalSecondDivider = modalSecondDivider;
    this.modalSecondRow = modalSecondRow;
    this.modalSecondTitle = modalSecondTitle;
    this.modalSecondSwitch = modalSecondSwitch;
    this.modalThirdTitle = modalThirdTitle;
    this.modalThirdRow = modalThirdRow;
    this.modalThirdSwitch = modalThirdSwitch;
    this.modalFourthTitle = modalFourthTitle;
    this.modalFifthTitle = modalFifthTitle;
  }

  /**
   * Inflates detached from any parent with the default component.
   */
  @NonNull
  public static ModalSolarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalSolarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passing a null root with attachToRoot false returns a view tree that has no parent.
    return ViewDataBinding.<ModalSolarBinding>inflateInternal(inflater, R.layout.fragment_modal_solar, null, false, bindingComponent);
  }

  /**
   * With a root, attachToRoot decides between adding the view to that root and only borrowing its
   * layout parameters.
   */
  @NonNull
  public static ModalSolarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalSolarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The explicit-component inflate paths end here.
    return ViewDataBinding.<ModalSolarBinding>inflateInternal(inflater, R.layout.fragment_modal_solar, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps an existing view using the default component.
   */
  public static ModalSolarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalSolarBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id selects the binding, and the result is cast to this type.
    return (ModalSolarBinding)bind(bindingComponent, view, R.layout.fragment_modal_solar);
  }
}
