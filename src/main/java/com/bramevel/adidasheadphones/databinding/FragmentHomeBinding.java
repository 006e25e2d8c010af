/*
 * An abstract data-binding class for the fragment_home layout. It gives typed access to a
 * coordinator layout, a nested scroll view and the binding of an included layout. All inflate and
 * bind overloads resolve to ViewDataBinding with the fragment_home id. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(), and the component-taking ones are
 * deprecated.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentHomeBinding extends ViewDataBinding {
  /**
   * This is a nested binding, not a view: its own fields reach the included layout's views, and
   * its getRoot() is that layout's root.
   */
  @NonNull
  public final FragmentHomeConnectedBinding home;

  @NonNull
  public final CoordinatorLayout homeScreen;

  @NonNull
  public final NestedScrollView scrollView;

  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentHomeConnectedBinding home, CoordinatorLayout homeScreen,
      NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.home = home;
    this.homeScreen = homeScreen;
    this.scrollView = scrollView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // This equals the deprecated two-argument form called with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and no attach, so the root comes back detached, without layout params
    // from a container.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, null, false, component);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of binding for the fragment_home id is cast to this type, so the view must be the
    // root of that layout.
    return (FragmentHomeBinding)ViewDataBinding.bind(component, view, R.layout.fragment_home);
  }
}
