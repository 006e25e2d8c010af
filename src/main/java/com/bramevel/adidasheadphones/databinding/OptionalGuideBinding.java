/*
 * Abstract binding for fragment_optional_guide_main. Inside rootLayout it holds a title, left and
 * right images, a ViewPager2 for guide pages and a PageIndicatorView. It declares no bindable
 * variables, so callers drive the pager, the indicator and the images through these fields
 * directly. All factories resolve to ViewDataBinding.inflateInternal or bind with the same layout
 * id, and the short overloads fill in DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.bramevel.adidasheadphones.R;

public abstract class OptionalGuideBinding extends ViewDataBinding {
  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 guidePager;

  /**
   * The views arrive in a fixed order that the caller must keep. leftImage and rightImage share a
   * type, so passing them swapped would still compile but would bind the wrong views.
   */
  protected OptionalGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView leftImage, ImageView rightImage, ConstraintLayout rootLayout,
      PageIndicatorView pageIndicator, TextView titleText, ViewPager2 guidePager) {
    // _localFieldCount sets how many observed fields the base class tracks for change callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.rootLayout = rootLayout;
    this.pageIndicator = pageIndicator;
    this.titleText = titleText;
    this.guidePager = guidePager;
  }

  @NonNull
  public static OptionalGuideBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionalGuideBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached tree, and parent layout parameters
    // are not applied.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_optional_guide_main, null, false, component);
  }

  @NonNull
  public static OptionalGuideBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The short overload forwards with DataBindingUtil's default component, so callers need no
    // component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OptionalGuideBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root straight away.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_optional_guide_main, root, attachToRoot, component);
  }

  public static OptionalGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OptionalGuideBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_optional_guide_main layout.
    return (OptionalGuideBinding) ViewDataBinding.bind(component, view, R.layout.fragment_optional_guide_main);
  }
}
