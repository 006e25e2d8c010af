/*
 * Wraps a LinearLayout holding two action items, pause/resume and start/stop, each bound as a
 * SpotifyActionsItemBinding. inflate builds the view tree and then always goes through bind. bind
 * looks up both children by id and fails fast with the resource name of the first one missing. It
 * keeps no dirty state and never rebinds, so the fields are fixed once bind returns.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramevel.adidasheadphones.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AdidasRunningActionBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final SpotifyActionsItemBinding pauseResume;

    @androidx.annotation.NonNull
    public final SpotifyActionsItemBinding startStop;

    private AdidasRunningActionBinding(@androidx.annotation.NonNull LinearLayout rootView,
            @androidx.annotation.NonNull SpotifyActionsItemBinding pauseResume,
            @androidx.annotation.NonNull SpotifyActionsItemBinding startStop) {
        this.rootView = rootView;
        this.pauseResume = pauseResume;
        this.startStop = startStop;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static AdidasRunningActionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static AdidasRunningActionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and then adding by hand lets the parent supply
        // layout params while keeping attachment a separate step.
        View root = inflater.inflate(R.layout.fragment_adidas_running_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static AdidasRunningActionBinding bind(@androidx.annotation.NonNull View rootView) {
        // id holds the view that could not be found when the block is left
        int id;
        missingId: {
            id = R.id.adidas_running_pause_resume;
            // id was set just before this lookup, so a null here leaves id naming pause/resume
            // when the block ends.
            View pauseResume = ViewBindings.findChildViewById(rootView, R.id.adidas_running_pause_resume);
            if (pauseResume != null) {
                SpotifyActionsItemBinding binding_pauseResume = SpotifyActionsItemBinding.bind(pauseResume);
                id = R.id.adidas_running_start_stop;
                View startStop = ViewBindings.findChildViewById(rootView, R.id.adidas_running_start_stop);
                if (startStop != null) {
                    SpotifyActionsItemBinding binding_startStop = SpotifyActionsItemBinding.bind(startStop);
                    // The cast assumes the layout's root is a LinearLayout; any other root type
                    // throws ClassCastException.
                    return new AdidasRunningActionBinding((LinearLayout) rootView, binding_pauseResume, binding_startStop);
                }
                // Reached only when start/stop is missing, with id already naming it.
                break missingId;
            }
        }
        // This local String may share the block label's name because Java keeps labels in a
        // separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing child surfaces as a NullPointerException whose message ends with the resource
        // name. For example, the name of adidas_running_start_stop appears when only that view is
        // absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
