/*
 * Wraps the connected home layout, whose root is a ConstraintLayout, in typed references. inflate
 * creates the view tree, and bind looks up each required child by id and turns the two included
 * layouts into their own bindings. bind either returns a fully populated binding or throws, so
 * every public field is non-null on any instance. Nothing is observed or updated afterwards; the
 * class only holds references.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;
import com.bramevel.uicomponents.anctoggle.ANCToggle;

public final class FragmentHomeConnectedBinding implements ViewBinding {
    @NonNull
    public final ANCToggle ancToggle;

    @NonNull
    public final BatteryLevelHomeBinding batteryLevel;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView homeHeadphones;

    @NonNull
    public final ImageButton nextButton;

    @NonNull
    public final View nowPlayingBorder;

    @NonNull
    public final TextView nowPlayingInfoDescription;

    @NonNull
    public final TextView nowPlayingInfoTitle;

    @NonNull
    public final TextView nowPlayingPlaybackState;

    @NonNull
    public final ImageButton playPauseButton;

    @NonNull
    public final ImageButton prevButton;

    @NonNull
    public final FragmentHomeSolarLayoutBinding solar;

    @NonNull
    public final RecyclerView tilesList;

    @NonNull
    public final View touchInterceptor;

    /**
     * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private FragmentHomeConnectedBinding(@NonNull ConstraintLayout rootView,
            @NonNull ANCToggle ancToggle, @NonNull BatteryLevelHomeBinding batteryLevel,
            @NonNull ConstraintLayout contentLayout, @NonNull ImageView homeHeadphones,
            @NonNull ImageButton nextButton, @NonNull View nowPlayingBorder,
            @NonNull TextView nowPlayingInfoDescription, @NonNull TextView nowPlayingInfoTitle,
            @NonNull TextView nowPlayingPlaybackState, @NonNull ImageButton playPauseButton,
            @NonNull ImageButton prevButton, @NonNull FragmentHomeSolarLayoutBinding solar,
            @NonNull RecyclerView tilesList, @NonNull View touchInterceptor) {
        this.rootView = rootView;
        this.ancToggle = ancToggle;
        this.batteryLevel = batteryLevel;
        this.contentLayout = contentLayout;
        this.homeHeadphones = homeHeadphones;
        this.nextButton = nextButton;
        this.nowPlayingBorder = nowPlayingBorder;
        this.nowPlayingInfoDescription = nowPlayingInfoDescription;
        this.nowPlayingInfoTitle = nowPlayingInfoTitle;
        this.nowPlayingPlaybackState = nowPlayingPlaybackState;
        this.playPauseButton = playPauseButton;
        this.prevButton = prevButton;
        this.solar = solar;
        this.tilesList = tilesList;
        this.touchInterceptor = touchInterceptor;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeConnectedBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeConnectedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and the view is added by hand afterwards;
        // passing parent still lets the inflater build layout params for the root. When
        // attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_home_connected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeConnectedBinding bind(@NonNull View rootView) {
        // id always holds the id of the view being looked up. When a lookup breaks out of the
        // labeled block, id still names the missing view for the error message.
        int id;
        // The block ends either by returning the finished binding or by a break that falls through
        // to the throw below. Views are checked in a fixed order, and only the first missing one
        // is reported.
        missingId: {
            id = R.id.ancToggle;
            ANCToggle ancToggle = ViewBindings.findChildViewById(rootView, id);
            if (ancToggle == null) {
                break missingId;
            }

            id = R.id.batteryLevel;
            // The included layout's root is found as a plain View and then wrapped by
            // BatteryLevelHomeBinding.bindView, which resolves that layout's own children.
            View batteryLevel = ViewBindings.findChildViewById(rootView, id);
            if (batteryLevel == null) {
                break missingId;
            }
            BatteryLevelHomeBinding batteryLevelBinding = BatteryLevelHomeBinding.bindView(batteryLevel);

            // No lookup is needed because the content layout is the root itself; a root of any
            // other type fails here with ClassCastException.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.homeHeadphones;
            ImageView homeHeadphones = ViewBindings.findChildViewById(rootView, id);
            if (homeHeadphones == null) {
                break missingId;
            }

            id = R.id.nextButton;
            ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.nowPlayingBorder;
            View nowPlayingBorder = ViewBindings.findChildViewById(rootView, id);
            if (nowPlayingBorder == null) {
                break missingId;
            }

            id = R.id.nowPlayingInfoDescription;
            TextView nowPlayingInfoDescription = ViewBindings.findChildViewById(rootView, id);
            if (nowPlayingInfoDescription == null) {
                break missingId;
            }

            id = R.id.nowPlayingInfoTitle;
            TextView nowPlayingInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (nowPlayingInfoTitle == null) {
                break missingId;
            }

            id = R.id.nowPlayingPlaybackState;
            TextView nowPlayingPlaybackState = ViewBindings.findChildViewById(rootView, id);
            if (nowPlayingPlaybackState == null) {
                break missingId;
            }

            id = R.id.playPauseButton;
            ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) {
                break missingId;
            }

            id = R.id.prevButton;
            ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
            if (prevButton == null) {
                break missingId;
            }

            id = R.id.solar;
            View solar = ViewBindings.findChildViewById(rootView, id);
            if (solar == null) {
                break missingId;
            }
            // As with batteryLevel, the found view is wrapped in its own binding by
            // FragmentHomeSolarLayoutBinding.bind.
            FragmentHomeSolarLayoutBinding solarBinding = FragmentHomeSolarLayoutBinding.bind(solar);

            id = R.id.tilesList;
            RecyclerView tilesList = ViewBindings.findChildViewById(rootView, id);
            if (tilesList == null) {
                break missingId;
            }

            id = R.id.touch_interceptor;
            // The lookup order decides which id is named when several views are missing;
            // touchInterceptor is checked last.
            View touchInterceptor = ViewBindings.findChildViewById(rootView, id);
            if (touchInterceptor == null) {
                break missingId;
            }

            return new FragmentHomeConnectedBinding((ConstraintLayout) rootView, ancToggle,
                    batteryLevelBinding, contentLayout, homeHeadphones, nextButton,
                    nowPlayingBorder, nowPlayingInfoDescription, nowPlayingInfoTitle,
                    nowPlayingPlaybackState, playPauseButton, prevButton, solarBinding, tilesList,
                    touchInterceptor);
        }
        // Reached only after a break. getResourceName turns the stored int id into its full
        // resource name, for example the entry for R.id.nextButton when that button is absent, and
        // the exception message carries that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
