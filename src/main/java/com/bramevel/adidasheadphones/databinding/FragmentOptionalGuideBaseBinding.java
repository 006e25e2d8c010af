/*
 * Declares a data binding for the fragment_optional_guide_base layout whose only typed field is a
 * nested OptionalGuideCommonBinding, plus static factories that inflate or bind that layout. The
 * non-deprecated overloads add the default component and forward to the deprecated ones. Those
 * pass this layout's ID to the data binding library and cast the result.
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

public abstract class FragmentOptionalGuideBaseBinding extends ViewDataBinding {
  /**
   * This is the binding of an included layout, so its own views are reached through it rather than
   * through this class.
   */
  @NonNull
  public final OptionalGuideCommonBinding guideContent;

  /**
   * Stores the nested binding exactly as given, with no null check made here.
   */
  protected FragmentOptionalGuideBaseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, OptionalGuideCommonBinding guideContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideContent = guideContent;
  }

  @NonNull
  public static FragmentOptionalGuideBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOptionalGuideBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_optional_guide_base, null, false, component);
  }

  @NonNull
  public static FragmentOptionalGuideBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOptionalGuideBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_optional_guide_base, root, attachToRoot, component);
  }

  /**
   * Binds a view tree that is already inflated, without creating new views.
   */
  public static FragmentOptionalGuideBaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOptionalGuideBaseBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentOptionalGuideBaseBinding)bind(component, view, R.layout.fragment_optional_guide_base);
  }
}
