/*
 * Abstract binding for the no-devices-found layout, exposing five text views as final fields. The
 * protected constructor receives the views from a concrete subclass. bind and inflate create
 * instances: the short overloads fill in the default binding component and delegate to the
 * deprecated overloads, which pass R.layout.fragment_no_devices_found to ViewDataBinding.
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

public abstract class NoDevicesFoundBinding extends ViewDataBinding {
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView helpText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView titleText;

    /**
     * The order is title, message, help, detail, action, which a subclass must match when it
     * passes its mapped views.
     */
    protected NoDevicesFoundBinding(Object obj, View view, int i, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        super(obj, view, i);
        this.titleText = textView;
        this.messageText = textView2;
        this.helpText = textView3;
        this.detailText = textView4;
        this.actionText = textView5;
    }

    /**
     * Binds an existing view from this layout; the cast in the two-argument overload assumes it.
     */
    public static NoDevicesFoundBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoDevicesFoundBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NoDevicesFoundBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // z decides whether the root is attached to viewGroup, or viewGroup only supplies layout
        // parameters.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NoDevicesFoundBinding bind(@NonNull View view, @Nullable Object obj) {
        // obj is the binding component, or null.
        return (NoDevicesFoundBinding) ViewDataBinding.bind(obj, view, R.layout.fragment_no_devices_found);
    }

    @Deprecated
    @NonNull
    public static NoDevicesFoundBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        // Inflates detached, with no parent.
        return (NoDevicesFoundBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_no_devices_found, null, false, obj);
    }

    @Deprecated
    @NonNull
    public static NoDevicesFoundBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        return (NoDevicesFoundBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_no_devices_found, viewGroup, z, obj);
    }
}
