/*
 * Holds the back button, close button and title of the action_bar_settings layout, found by id
 * without data binding. inflate always builds the view detached, attaches it by hand if asked, and
 * then calls bind. bind makes the three lookups in order and either returns a complete holder or
 * throws a NullPointerException that names the first id it could not find.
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

import com.bramevel.adidasheadphones.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionBarSettingsBinding implements ViewBinding {

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView settingTitle;
    @NonNull
    private final ConstraintLayout rootLayout;

    private ActionBarSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
            @NonNull ImageView closeButton, @NonNull TextView settingTitle) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.closeButton = closeButton;
        this.settingTitle = settingTitle;
    }

    @NonNull
    public static ActionBarSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActionBarSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false returns the layout's own root, which bind needs; passing true would
        // return the parent instead.
        View root = inflater.inflate(R.layout.action_bar_settings, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionBarSettingsBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, used in the error message if a view is missing
        int id;
        // id is updated before each lookup, so after the break it names the missing view. For
        // example, with back present but close_button absent, the message names close_button.
        missingId: {
            id = R.id.back;
            ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.back);
            if (backButton != null) {
                id = R.id.close_button;
                ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.close_button);
                if (closeButton != null) {
                    id = R.id.setting_title;
                    TextView settingTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.setting_title);
                    if (settingTitle != null) {
                        // Reached only when all three views exist; the root must be a
                        // ConstraintLayout or the cast throws.
                        return new ActionBarSettingsBinding((ConstraintLayout) rootView, backButton, closeButton,
                                settingTitle);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
