/*
 * Abstract binding for one row of an app-connections list, holding an app icon and name plus a
 * connection icon and status text. Its static factories either inflate
 * R.layout.list_item_app_connections or bind a view already inflated from it. Overloads without a
 * component add DataBindingUtil's default component and forward, so all routes share the layout
 * id. A subclass looks up the four views and passes them to the protected constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class ListItemAppConnectionsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final ImageView connectionIcon;

  @NonNull
  public final TextView connectionStatusText;

  /**
   * Views are stored in public final fields in the order app icon, app name, connection icon,
   * status text, so a subclass must pass them in that order.
   */
  protected ListItemAppConnectionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView appIcon, TextView appNameText, ImageView connectionIcon,
      TextView connectionStatusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appNameText = appNameText;
    this.connectionIcon = connectionIcon;
    this.connectionStatusText = connectionStatusText;
  }

  @NonNull
  public static ListItemAppConnectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListItemAppConnectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root gives layout params, and attachToRoot true also adds the row to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemAppConnectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_app_connections, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ListItemAppConnectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_item_app_connections, null, false, component);
  }

  public static ListItemAppConnectionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemAppConnectionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the binding made for this layout id extends this class.
    return (ListItemAppConnectionsBinding)bind(component, view, R.layout.list_item_app_connections);
  }
}
