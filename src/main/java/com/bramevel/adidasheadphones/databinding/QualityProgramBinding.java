/*
 * Abstract data binding for the fragment_quality_program layout. It exposes a settings header, a
 * title, a switch, a description, score, label and value texts, and their container. The public
 * entry points fill in DataBindingUtil's default component and delegate to the deprecated
 * WithComponent variants, which pass the layout ID to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. The result is cast to this type. A concrete subclass supplies the views to
 * the protected constructor, and each field is set once and never reassigned.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class QualityProgramBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ActionBarSettingsBinding header;

    @androidx.annotation.NonNull
    public final TextView qualityTitle;

    @androidx.annotation.NonNull
    public final SwitchCompat qualitySwitch;

    @androidx.annotation.NonNull
    public final TextView qualityDescription;

    @androidx.annotation.NonNull
    public final TextView qualityScore;

    @androidx.annotation.NonNull
    public final TextView qualityLabel;

    @androidx.annotation.NonNull
    public final TextView qualityValue;

    @androidx.annotation.NonNull
    public final ConstraintLayout qualityContainer;

    /**
     * The argument order must match the order the concrete subclass passes views in, because each
     * position is assigned to the field of the same name.
     */
    protected QualityProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    ActionBarSettingsBinding header, TextView qualityTitle, SwitchCompat qualitySwitch,
                                    TextView qualityDescription, TextView qualityScore, TextView qualityLabel,
                                    TextView qualityValue, ConstraintLayout qualityContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.header = header;
        this.qualityTitle = qualityTitle;
        this.qualitySwitch = qualitySwitch;
        this.qualityDescription = qualityDescription;
        this.qualityScore = qualityScore;
        this.qualityLabel = qualityLabel;
        this.qualityValue = qualityValue;
        this.qualityContainer = qualityContainer;
    }

    @androidx.annotation.NonNull
    public static QualityProgramBinding inflateView(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // A null parent and no attach: the caller must add the returned root to a hierarchy.
        return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static QualityProgramBinding inflateViewInGroup(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true the inflated view is added to root, so root must be non-null
        // in that case.
        return inflateViewInGroupWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static QualityProgramBinding bindView(@androidx.annotation.NonNull View view) {
        // Binds an already inflated view; it must come from fragment_quality_program, because that
        // ID is what the WithComponent variant passes to the library.
        return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static QualityProgramBinding inflateViewWithComponent(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        // The deprecated variants are the only places that name the layout, so the public methods
        // change with them.
        return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_quality_program,null,false,component);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static QualityProgramBinding inflateViewInGroupWithComponent(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_quality_program,root,attachToRoot,component);
    }

    @Deprecated
    public static QualityProgramBinding bindViewWithComponent(
            @androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        // The cast assumes the library maps fragment_quality_program to a subclass of this type.
        return (QualityProgramBinding) ViewDataBinding.bind(component,view,R.layout.fragment_quality_program);
    }
}
