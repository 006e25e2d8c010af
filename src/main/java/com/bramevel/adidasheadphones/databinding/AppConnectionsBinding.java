/*
 * Data binding of fragment_app_connections.xml, the app connections screen: headline, paragraph
 * and the list of connections; the fields are the layout's views, the concrete binding
 * (AppConnectionsBindingImpl) maps them.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

/**
 * Abstract base for the app connections screen; callers get instances only through the static
 * inflate and bind methods, which let ViewDataBinding build the concrete binding for
 * fragment_app_connections and cast it to this type.
 */
public abstract class AppConnectionsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView connectionsList;

  @NonNull
  public final TextView headlineAppConnections;

  @NonNull
  public final TextView paragraphAppConnections;

  /**
   * Called by the concrete binding with views it has already found; _localFieldCount is how many
   * observed local fields ViewDataBinding tracks, and AppConnectionsBindingImpl passes 0.
   */
  protected AppConnectionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView connectionsList,
      TextView headlineAppConnections,
      TextView paragraphAppConnections) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectionsList = connectionsList;
    this.headlineAppConnections = headlineAppConnections;
    this.paragraphAppConnections = paragraphAppConnections;
  }

  @NonNull
  public static AppConnectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default binding component and delegates to the deprecated overload, which holds
    // the layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppConnectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The type argument casts the inflated binding, so fragment_app_connections must map to a
    // subclass of this class; attachToRoot has the usual LayoutInflater meaning.
    return ViewDataBinding.<AppConnectionsBinding>inflateInternal(inflater, R.layout.fragment_app_connections, root, attachToRoot, component);
  }

  @NonNull
  public static AppConnectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppConnectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // parent.
    return ViewDataBinding.<AppConnectionsBinding>inflateInternal(inflater, R.layout.fragment_app_connections, null, false, component);
  }

  public static AppConnectionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppConnectionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view; the cast holds only when the view is the root of
    // fragment_app_connections.
    return (AppConnectionsBinding)bind(component, view, R.layout.fragment_app_connections);
  }
}
