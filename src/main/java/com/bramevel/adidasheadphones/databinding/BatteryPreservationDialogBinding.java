/*
 * Abstract binding for the battery-preservation dialog layout, exposing six text views and an icon
 * image as final fields. A concrete subclass supplies the views through the protected constructor.
 * Callers get an instance through bind or inflate: the short overloads add the default binding
 * component, and all paths end in ViewDataBinding.bind or inflateInternal with
 * R.layout.fragment_battery_preservation_dialog.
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

public abstract class BatteryPreservationDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TextView firstActionText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView secondActionText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    /**
     * Parameters run title, subtitle, body, footer, first action, second action, then the icon; i
     * is forwarded to ViewDataBinding unchanged.
     */
    protected BatteryPreservationDialogBinding(Object obj, View view, int i, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, ImageView imageView) {
        super(obj, view, i);
        this.titleText = textView;
        this.subtitleText = textView2;
        this.bodyText = textView3;
        this.footerText = textView4;
        this.firstActionText = textView5;
        this.secondActionText = textView6;
        this.iconImage = imageView;
    }

    /**
     * For a view already inflated from the dialog layout; the cast in the two-argument overload
     * assumes that layout.
     */
    public static BatteryPreservationDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BatteryPreservationDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BatteryPreservationDialogBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BatteryPreservationDialogBinding bind(@NonNull View view, @Nullable Object obj) {
        return (BatteryPreservationDialogBinding) ViewDataBinding.bind(obj, view, R.layout.fragment_battery_preservation_dialog);
    }

    @Deprecated
    @NonNull
    public static BatteryPreservationDialogBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        // Inflates with no parent and without attaching, so the caller places the returned root
        // itself.
        return (BatteryPreservationDialogBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_battery_preservation_dialog, null, false, obj);
    }

    @Deprecated
    @NonNull
    public static BatteryPreservationDialogBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast is needed because the library returns a general ViewDataBinding.
        return (BatteryPreservationDialogBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_battery_preservation_dialog, viewGroup, z, obj);
    }
}
