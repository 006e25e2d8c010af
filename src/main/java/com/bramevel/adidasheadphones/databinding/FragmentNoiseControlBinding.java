/*
 * Abstract binding for the fragment_noise_control layout, holding two
 * DraggableDiscreteLevelControl views and a title text view. A subclass passes the three views to
 * the protected constructor, which keeps them in final fields. The static inflate overloads all
 * end in ViewDataBinding.inflateInternal with this layout id. The bind overloads wrap a view that
 * is already inflated. Both use DataBindingUtil's default component when the caller gives none.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.uicomponents.dragablelevelcontrol.DraggableDiscreteLevelControl;

@SuppressWarnings("PointlessBooleanExpression")
public abstract class FragmentNoiseControlBinding extends ViewDataBinding {
  @NonNull
  public final DraggableDiscreteLevelControl leftLevelControl;

  @NonNull
  public final DraggableDiscreteLevelControl rightLevelControl;

  @NonNull
  public final TextView levelTitle;

  /**
   * The left and right controls share a type, so the order in the subclass call decides which
   * field gets which view.
   */
  protected FragmentNoiseControlBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DraggableDiscreteLevelControl leftLevelControl,
      DraggableDiscreteLevelControl rightLevelControl, TextView levelTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftLevelControl = leftLevelControl;
    this.rightLevelControl = rightLevelControl;
    this.levelTitle = levelTitle;
  }

  @NonNull
  public static FragmentNoiseControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNoiseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The caller chooses the parent and whether to attach, and the default component fills the
    // fourth argument.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNoiseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNoiseControlBinding>inflateInternal(inflater, R.layout.fragment_noise_control, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentNoiseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the new view is returned detached and no
    // parent layout params are applied to it.
    return ViewDataBinding.<FragmentNoiseControlBinding>inflateInternal(inflater, R.layout.fragment_noise_control, null, false, component);
  }

  public static FragmentNoiseControlBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNoiseControlBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNoiseControlBinding)bind(component, view, R.layout.fragment_noise_control);
  }
}
