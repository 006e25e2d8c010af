/*
 * Holds typed handles to the views of the modal EQ loading layout (an image, two text views, a
 * NumberPicker and the container ConstraintLayout) and offers static factory methods. Each factory
 * ends in ViewDataBinding keyed by fragment_modal_eq_loading, which creates the concrete subclass.
 * That subclass passes the found views to the protected constructor, and the fields stay fixed
 * afterwards.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentModalEqLoadingBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final ImageView imageView;

  @androidx.annotation.NonNull
  public final TextView firstText;

  @androidx.annotation.NonNull
  public final ConstraintLayout container;

  @androidx.annotation.NonNull
  public final NumberPicker numberPicker;

  @androidx.annotation.NonNull
  public final TextView secondText;

  /**
   * The view parameters are assigned as given. _localFieldCount is the number of observable fields
   * the subclass tracks and goes straight to ViewDataBinding.
   */
  protected FragmentModalEqLoadingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView, TextView firstText, ConstraintLayout container,
      NumberPicker numberPicker, TextView secondText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.firstText = firstText;
    this.container = container;
    this.numberPicker = numberPicker;
    this.secondText = secondText;
  }

  @androidx.annotation.NonNull
  public static FragmentModalEqLoadingBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // The no-component form fills in DataBindingUtil's default component and inflates without a
    // parent.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentModalEqLoadingBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater,
       @androidx.annotation.Nullable Object component) {
     // A null parent with attachToRoot false yields a detached root with no layout params from a
     // container.
     return (FragmentModalEqLoadingBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_modal_eq_loading, null, false, component);
   }

  @androidx.annotation.NonNull
  public static FragmentModalEqLoadingBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing a parent with attachToRoot false gives the root that parent's layout params but
    // leaves adding it to the caller.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentModalEqLoadingBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
       boolean attachToRoot, @androidx.annotation.Nullable Object component) {
     return (FragmentModalEqLoadingBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_modal_eq_loading, root, attachToRoot, component);
   }

  public static FragmentModalEqLoadingBinding bind(@androidx.annotation.NonNull View view) {
    // Binds a view already inflated from fragment_modal_eq_loading rather than inflating new ones.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentModalEqLoadingBinding bind(@androidx.annotation.NonNull final View view,
      @androidx.annotation.Nullable final Object component) {
    // The cast assumes the binding built for this layout id is a FragmentModalEqLoadingBinding
    // subclass.
    return (FragmentModalEqLoadingBinding) ViewDataBinding.bind(component, view, R.layout.fragment_modal_eq_loading);
  }
}
