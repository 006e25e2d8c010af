/*
 * Wraps the list_item_view_pager layout. inflate creates the view, and bind finds the ImageView
 * with id device_img or throws if it is absent, so deviceImage is never null on a built instance.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class ListItemViewPagerBinding implements ViewBinding {
    @NonNull
    public final ImageView deviceImage;

    @NonNull
    private final ConstraintLayout rootView;

    private ListItemViewPagerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView deviceImage) {
        this.rootView = rootView;
        this.deviceImage = deviceImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemViewPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view; it is added by hand afterwards so the same bind
        // path runs either way. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.list_item_view_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemViewPagerBinding bind(@NonNull View rootView) {
        int id;
        // If device_img is missing, the break leaves id set to that view's id, and the exception
        // message names it.
        missingId: {
            id = R.id.device_img;
            ImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
            if (deviceImage == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a layout with another root type fails here
            // with ClassCastException.
            return new ListItemViewPagerBinding((ConstraintLayout) rootView, deviceImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
