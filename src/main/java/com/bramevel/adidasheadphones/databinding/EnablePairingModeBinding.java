/*
 * Abstract data binding for the fragment_enable_pairing_mode layout, holding eight views: three
 * text blocks, a status line, a ConstraintLayout container, a progress bar, an action button and
 * an image. Static factories build an instance from a LayoutInflater or from an existing view. The
 * short forms supply DataBindingUtil's default component and delegate to deprecated overloads,
 * which pass the layout id to ViewDataBinding.inflateInternal or bind. Subclasses provide the
 * resolved views through the protected constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

public abstract class EnablePairingModeBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final android.widget.TextView titleText;
    @androidx.annotation.NonNull
    public final android.widget.TextView bodyText;
    @androidx.annotation.NonNull
    public final android.widget.TextView stepText;
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout pairingContainer;
    @androidx.annotation.NonNull
    public final android.widget.ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final android.widget.Button actionButton;
    @androidx.annotation.NonNull
    public final android.widget.TextView statusText;
    @androidx.annotation.NonNull
    public final android.widget.ImageView pairingImage;

    /**
     * Parameter order here, not layout order, decides which view lands in which field, so
     * subclasses must pass views in exactly this sequence; the final fields are set once and never
     * reassigned.
     */
    protected EnablePairingModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       android.widget.TextView titleText, android.widget.TextView bodyText,
                                       android.widget.TextView stepText,
                                       androidx.constraintlayout.widget.ConstraintLayout pairingContainer,
                                       android.widget.ProgressBar progressBar,
                                       android.widget.Button actionButton, android.widget.TextView statusText,
                                       android.widget.ImageView pairingImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.stepText = stepText;
        this.pairingContainer = pairingContainer;
        this.progressBar = progressBar;
        this.actionButton = actionButton;
        this.statusText = statusText;
        this.pairingImage = pairingImage;
    }
    @androidx.annotation.NonNull
    public static EnablePairingModeBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout params and, when attachToRoot is true, receives the inflated view.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static EnablePairingModeBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Same as inflating with a null root and attachToRoot false, through the component
        // overload below.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static EnablePairingModeBinding bind(@androidx.annotation.NonNull android.view.View view) {
        // Binds a view already inflated from this layout instead of creating a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static EnablePairingModeBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // component is passed to inflateInternal unchanged and may be null.
        return androidx.databinding.ViewDataBinding.<EnablePairingModeBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static EnablePairingModeBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<EnablePairingModeBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode, null, false, component);
    }
    @Deprecated
    public static EnablePairingModeBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        // The explicit cast throws ClassCastException if the binding returned for this layout id
        // is not of this type.
        return (EnablePairingModeBinding)androidx.databinding.ViewDataBinding.bind(component, view, com.bramevel.adidasheadphones.R.layout.fragment_enable_pairing_mode);
    }
}
