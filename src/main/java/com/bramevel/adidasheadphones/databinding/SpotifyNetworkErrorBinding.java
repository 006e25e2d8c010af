/*
 * View binding, with no data binding variables, for the Spotify network error layout. It holds the
 * ConstraintLayout root and the description and headline TextViews. inflate builds the view tree
 * and hands it to bind, which looks up both TextViews by id and constructs the binding only when
 * both exist.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class SpotifyNetworkErrorBinding implements ViewBinding {

    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final TextView description;

    @androidx.annotation.NonNull
    public final TextView headline;

    private SpotifyNetworkErrorBinding(@androidx.annotation.NonNull ConstraintLayout constraintLayout, @androidx.annotation.NonNull TextView textView, @androidx.annotation.NonNull TextView textView2) {
        this.rootView = constraintLayout;
        this.description = textView;
        this.headline = textView2;
    }

    @androidx.annotation.NonNull
    public static SpotifyNetworkErrorBinding bind(@androidx.annotation.NonNull View view) {
        // i2 always holds the id being looked up, so a failed lookup names that id in the
        // exception below. For example, if the description is found but the headline is not, the
        // headline id is reported.
        int i2 = R.id.spotify_network_error_description;
        TextView textView = ViewBindings.findChildViewById(view, (int) R.id.spotify_network_error_description);
        if (textView != null) {
            i2 = R.id.spotify_network_error_headline;
            TextView textView2 = ViewBindings.findChildViewById(view, (int) R.id.spotify_network_error_headline);
            if (textView2 != null) {
                // The view passed in must itself be a ConstraintLayout, or the cast throws.
                return new SpotifyNetworkErrorBinding((ConstraintLayout) view, textView, textView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i2)));
    }

    @androidx.annotation.NonNull
    public static SpotifyNetworkErrorBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @androidx.annotation.NonNull
    public static SpotifyNetworkErrorBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, boolean z2) {
        // Inflates without attaching so that viewGroup, when given, still supplies layout params.
        // When z2 is true the view is then added by hand, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.spotify_network_error_fragment, viewGroup, false);
        if (z2) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
