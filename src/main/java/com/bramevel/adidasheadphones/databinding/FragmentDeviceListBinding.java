/*
 * Abstract data-binding holder for the fragment_device_list layout, exposing its root
 * ConstraintLayout, the deviceList RecyclerView and the emptyMessage TextView. Every inflate and
 * bind overload ends in the data-binding library with this layout id. The shorter overloads fill
 * in DataBindingUtil's default component before delegating.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentDeviceListBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView deviceList;
    @NonNull
    public final TextView emptyMessage;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Arguments arrive in root, message, list order, and a subclass must follow that order when
     * passing the views.
     */
    protected FragmentDeviceListBinding(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout rootLayout, TextView emptyMessage, RecyclerView deviceList) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.emptyMessage = emptyMessage;
        this.deviceList = deviceList;
    }

    @NonNull
    public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates detached with no parent, so callers that need a container's layout params
        // should use the overload that takes a root.
        return (FragmentDeviceListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_list,
                null, false, bindingComponent);
    }

    @NonNull
    public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // Both parented inflate paths share this call; the cast relies on the library returning
        // the binding class it registered for fragment_device_list.
        return (FragmentDeviceListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_list,
                root, attachToRoot, bindingComponent);
    }

    public static FragmentDeviceListBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDeviceListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Reuses a view that is already inflated instead of inflating a new one.
        return (FragmentDeviceListBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_device_list);
    }
}
