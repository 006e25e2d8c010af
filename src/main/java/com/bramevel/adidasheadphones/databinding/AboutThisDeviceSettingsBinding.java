/*
 * Abstract data binding for the fragment_about_this_device_settings layout: a LinearLayout
 * container and four included item layouts, each exposed as its own AboutThisDeviceItemBinding
 * rather than as a view. The static factories resolve the layout id and binding component. The
 * short forms fill in DataBindingUtil's default component and delegate to deprecated overloads
 * that call ViewDataBinding.inflateInternal or bind. Concrete subclasses pass the resolved views
 * and nested bindings through the protected constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

public abstract class AboutThisDeviceSettingsBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout settingsContainer;
    /**
     * Nested binding for one included item; the four items share this type and differ only in
     * which include they came from.
     */
    @androidx.annotation.NonNull
    public final com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemOne;
    @androidx.annotation.NonNull
    public final com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemTwo;
    @androidx.annotation.NonNull
    public final com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemThree;
    @androidx.annotation.NonNull
    public final com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemFour;

    /**
     * Assigns the final fields once; the nested bindings are stored as given and never replaced.
     */
    protected AboutThisDeviceSettingsBinding(Object _bindingComponent, View _root,
                                             int _localFieldCount,
                                             android.widget.LinearLayout settingsContainer,
                                             com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemOne,
                                             com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemTwo,
                                             com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemThree,
                                             com.bramevel.adidasheadphones.databinding.AboutThisDeviceItemBinding itemFour) {
        super(_bindingComponent, _root, _localFieldCount);
        this.settingsContainer = settingsContainer;
        this.itemOne = itemOne;
        this.itemTwo = itemTwo;
        this.itemThree = itemThree;
        this.itemFour = itemFour;
    }

    @androidx.annotation.NonNull
    public static AboutThisDeviceSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout params; with attachToRoot true the inflated container is also added
        // to it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static AboutThisDeviceSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and no attachment.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static AboutThisDeviceSettingsBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static AboutThisDeviceSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // All three factory paths use the same layout id, fragment_about_this_device_settings, so
        // a rename of the layout must be made in each of them.
        return androidx.databinding.ViewDataBinding.<AboutThisDeviceSettingsBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.fragment_about_this_device_settings, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static AboutThisDeviceSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<AboutThisDeviceSettingsBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.fragment_about_this_device_settings, null, false, component);
    }
    @Deprecated
    public static AboutThisDeviceSettingsBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        // The cast throws ClassCastException if the binding produced for this layout id is not of
        // this type.
        return (AboutThisDeviceSettingsBinding)androidx.databinding.ViewDataBinding.bind(component, view, com.bramevel.adidasheadphones.R.layout.fragment_about_this_device_settings);
    }
}
