/*
 * Gives typed access to the views of the fragment_powerfoyle_light_conditions layout: a headline,
 * an image and four PowerfoyleSection views named best, good, some and no. Both inflate methods
 * end in bind, and bind also works on a tree that is already inflated. It checks every child by id
 * in a fixed order and returns a holder only when all six are found. Otherwise it throws an
 * exception with the resource name of the first one missing. The fields are final, so a binding
 * never changes its views after construction.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.powerfoyle.PowerfoyleSection;

public final class PowerfoyleLightConditionsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView conditionsHeadline;

    @NonNull
    public final ImageView conditionsImage;

    /**
     * PowerfoyleSection is a view type in the settings UI. The four section fields share it and
     * differ only in the id they were found by.
     */
    @NonNull
    public final PowerfoyleSection sectionBest;

    @NonNull
    public final PowerfoyleSection sectionGood;

    @NonNull
    public final PowerfoyleSection sectionNo;

    @NonNull
    public final PowerfoyleSection sectionSome;

    /**
     * The constructor is private so that instances come only from bind, which has already ensured
     * that no argument is null.
     */
    private PowerfoyleLightConditionsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView conditionsHeadline,
            @NonNull ImageView conditionsImage, @NonNull PowerfoyleSection sectionBest,
            @NonNull PowerfoyleSection sectionGood, @NonNull PowerfoyleSection sectionNo,
            @NonNull PowerfoyleSection sectionSome) {
        this.rootView = rootView;
        this.conditionsHeadline = conditionsHeadline;
        this.conditionsImage = conditionsImage;
        this.sectionBest = sectionBest;
        this.sectionGood = sectionGood;
        this.sectionNo = sectionNo;
        this.sectionSome = sectionSome;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PowerfoyleLightConditionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): nothing is attached and no parent layout params
        // apply.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PowerfoyleLightConditionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root and not the parent.
        // Attaching is handled separately, so bind always receives the layout root.
        View root = inflater.inflate(R.layout.fragment_powerfoyle_light_conditions, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, because addView is called on
            // it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PowerfoyleLightConditionsBinding bind(@NonNull View rootView) {
        // Each lookup sets id first so a missing view can be reported by its resource name.
        int id;
        // The labelled block gives all six lookups one shared failure exit. Reaching the return
        // inside it is the only way to avoid the exception.
        missingId: {
            id = R.id.powerfoyle_conditions_headline;
            TextView conditionsHeadline = ViewBindings.findChildViewById(rootView, id);
            if (conditionsHeadline == null) {
                break missingId;
            }

            id = R.id.powerfoyle_conditions_image;
            ImageView conditionsImage = ViewBindings.findChildViewById(rootView, id);
            if (conditionsImage == null) {
                break missingId;
            }

            id = R.id.section_best;
            // findChildViewById is generic, so the view is typed by this assignment. A view with
            // this id that is not a PowerfoyleSection fails here with ClassCastException instead
            // of the missing-view message.
            PowerfoyleSection sectionBest = ViewBindings.findChildViewById(rootView, id);
            if (sectionBest == null) {
                break missingId;
            }

            id = R.id.section_good;
            PowerfoyleSection sectionGood = ViewBindings.findChildViewById(rootView, id);
            if (sectionGood == null) {
                break missingId;
            }

            id = R.id.section_no;
            PowerfoyleSection sectionNo = ViewBindings.findChildViewById(rootView, id);
            if (sectionNo == null) {
                break missingId;
            }

            id = R.id.section_some;
            PowerfoyleSection sectionSome = ViewBindings.findChildViewById(rootView, id);
            if (sectionSome == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws even after all six
            // children were found.
            return new PowerfoyleLightConditionsBinding((ConstraintLayout) rootView,
                    conditionsHeadline, conditionsImage, sectionBest, sectionGood, sectionNo,
                    sectionSome);
        }
        // This line runs only after a break. For example, if section_good and section_no are both
        // absent, id holds section_good, because it is checked first, and that resource name
        // appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
