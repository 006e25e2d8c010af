/*
 * Gives typed access to the views of the fragment_powerfoyel_chase layout: one image, three
 * paragraphs, two titles, a conditions headline and two graph images. Both inflate methods end in
 * bind, and bind can also be called directly on a view tree that already exists. bind looks up
 * each child by id in a fixed order. It builds the holder only when every lookup succeeds, and
 * otherwise throws an exception that names the first view it could not find. All fields are final,
 * so one binding always refers to one view tree.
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

public final class PowerfoyleChaseBinding implements ViewBinding {
    /**
     * Holds the top-level view of the layout, and it can only be reached through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView chaseImage;

    @NonNull
    public final TextView chaseParagraph1;

    @NonNull
    public final TextView chaseParagraph2;

    @NonNull
    public final TextView chaseParagraph3;

    @NonNull
    public final TextView chaseTitle2;

    @NonNull
    public final TextView chaseTitle3;

    @NonNull
    public final TextView conditionsHeadline;

    @NonNull
    public final ImageView graphCurrent;

    @NonNull
    public final ImageView graphHistoric;

    /**
     * The constructor is private so that instances come only from bind, which has already checked
     * that every argument is non-null.
     */
    private PowerfoyleChaseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView chaseImage,
            @NonNull TextView chaseParagraph1, @NonNull TextView chaseParagraph2,
            @NonNull TextView chaseParagraph3, @NonNull TextView chaseTitle2,
            @NonNull TextView chaseTitle3, @NonNull TextView conditionsHeadline,
            @NonNull ImageView graphCurrent, @NonNull ImageView graphHistoric) {
        this.rootView = rootView;
        this.chaseImage = chaseImage;
        this.chaseParagraph1 = chaseParagraph1;
        this.chaseParagraph2 = chaseParagraph2;
        this.chaseParagraph3 = chaseParagraph3;
        this.chaseTitle2 = chaseTitle2;
        this.chaseTitle3 = chaseTitle3;
        this.conditionsHeadline = conditionsHeadline;
        this.graphCurrent = graphCurrent;
        this.graphHistoric = graphHistoric;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PowerfoyleChaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so no parent layout params are applied to the
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PowerfoyleChaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always given false so that it returns the layout's own root and not the
        // parent. Attaching is done separately below, so bind always receives the inflated root.
        View root = inflater.inflate(R.layout.fragment_powerfoyel_chase, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, because addView is called on
            // it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PowerfoyleChaseBinding bind(@NonNull View rootView) {
        // Each lookup sets id first so a missing view can be reported by its resource name.
        int id;
        // The labelled block lets any failed lookup jump to the shared error path with a single
        // break. Only the return at the end of the block avoids the exception.
        missingId: {
            id = R.id.powerfoyle_chase_image;
            ImageView chaseImage = ViewBindings.findChildViewById(rootView, id);
            if (chaseImage == null) {
                break missingId;
            }

            id = R.id.powerfoyle_chase_paragraph_1;
            TextView chaseParagraph1 = ViewBindings.findChildViewById(rootView, id);
            if (chaseParagraph1 == null) {
                break missingId;
            }

            // The lookups run in this order, so the first one that fails decides the report. For
            // example, if paragraph 2 and title 3 are both absent, id still holds
            // powerfoyle_chase_paragraph_2 at the break, and that is the name in the message.
            id = R.id.powerfoyle_chase_paragraph_2;
            TextView chaseParagraph2 = ViewBindings.findChildViewById(rootView, id);
            if (chaseParagraph2 == null) {
                break missingId;
            }

            id = R.id.powerfoyle_chase_paragraph_3;
            TextView chaseParagraph3 = ViewBindings.findChildViewById(rootView, id);
            if (chaseParagraph3 == null) {
                break missingId;
            }

            id = R.id.powerfoyle_chase_title_2;
            TextView chaseTitle2 = ViewBindings.findChildViewById(rootView, id);
            if (chaseTitle2 == null) {
                break missingId;
            }

            id = R.id.powerfoyle_chase_title_3;
            TextView chaseTitle3 = ViewBindings.findChildViewById(rootView, id);
            if (chaseTitle3 == null) {
                break missingId;
            }

            id = R.id.powerfoyle_conditions_headline;
            TextView conditionsHeadline = ViewBindings.findChildViewById(rootView, id);
            if (conditionsHeadline == null) {
                break missingId;
            }

            id = R.id.powerfoyle_graph_current;
            ImageView graphCurrent = ViewBindings.findChildViewById(rootView, id);
            if (graphCurrent == null) {
                break missingId;
            }

            id = R.id.powerfoyle_graph_historic;
            ImageView graphHistoric = ViewBindings.findChildViewById(rootView, id);
            if (graphHistoric == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout. Any other root type makes this cast
            // throw ClassCastException, even after every child was found.
            return new PowerfoyleChaseBinding((ConstraintLayout) rootView, chaseImage,
                    chaseParagraph1, chaseParagraph2, chaseParagraph3, chaseTitle2, chaseTitle3,
                    conditionsHeadline, graphCurrent, graphHistoric);
        }
        // This line runs only after a break. id then holds the lookup that failed, and
        // getResourceName turns it into the package-qualified name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
