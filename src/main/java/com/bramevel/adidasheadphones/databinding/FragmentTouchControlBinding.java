/*
 * Declares the binding for the fragment_touch_control layout, holding its divider view and a
 * SwitchCompat toggle; it has no variables. The static bind and inflate methods fill in the
 * default binding component when none is given and delegate to ViewDataBinding. ViewDataBinding
 * creates the concrete binding for this layout id, and the result is cast to this type.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentTouchControlBinding extends ViewDataBinding {

    @androidx.annotation.NonNull
    public final View divider;
    @androidx.annotation.NonNull
    public final SwitchCompat toggle;

    /**
     * i2 is the number of observed local fields passed through to ViewDataBinding; the two views
     * are kept as final references for the binding's lifetime.
     */
    protected FragmentTouchControlBinding(Object obj, View view, int i2, View view2, SwitchCompat switchCompat) {
        super(obj, view, i2);
        this.divider = view2;
        this.toggle = switchCompat;
    }

    public static FragmentTouchControlBinding bind(@androidx.annotation.NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTouchControlBinding bindWithComponent(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object obj) {
        return (FragmentTouchControlBinding) ViewDataBinding.bind(obj, view, R.layout.fragment_touch_control);
    }

    @androidx.annotation.NonNull
    public static FragmentTouchControlBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater) {
        // Uses the two-argument inflateWithComponent, so the layout is inflated with no parent and
        // is not attached.
        return inflateWithComponent(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static FragmentTouchControlBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, boolean z2) {
        // When z2 is true the inflated root is added to viewGroup. A non-null viewGroup also
        // supplies the root's layout params.
        return inflateWithComponent(layoutInflater, viewGroup, z2, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static FragmentTouchControlBinding inflateWithComponent(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, boolean z2, @androidx.annotation.Nullable Object obj) {
        return (FragmentTouchControlBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_touch_control, viewGroup, z2, obj);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static FragmentTouchControlBinding inflateWithComponent(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable Object obj) {
        return (FragmentTouchControlBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_touch_control, null, false, obj);
    }
}
