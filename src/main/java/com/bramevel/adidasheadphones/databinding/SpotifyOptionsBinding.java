/*
 * Looks up the views of the spotify_options layout by id and keeps them in one immutable holder,
 * with no data binding involved. inflate creates the layout, optionally attaches it to a parent,
 * and then funnels into bind, which is the only place an instance is built. bind either finds
 * every required view or throws, so a returned object never holds a null field. getRoot hands back
 * the LinearLayout at the top of the layout.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramevel.adidasheadphones.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SpotifyOptionsBinding implements ViewBinding {

    @NonNull
    public final TextView albumDescription;
    @NonNull
    public final TextView artistDescription;
    @NonNull
    public final TextView playlistDescription;
    @NonNull
    public final TextView detailActionHeader;
    @NonNull
    public final RadioButton playAlbumButton;
    @NonNull
    public final RadioButton playArtistButton;
    @NonNull
    public final RadioButton playPlaylistButton;
    @NonNull
    public final RadioGroup spotifyGroup;
    /**
     * Kept private and exposed only through getRoot, which returns it as a LinearLayout rather
     * than a plain View.
     */
    @NonNull
    private final LinearLayout rootLayout;

    private SpotifyOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView albumDescription,
            @NonNull TextView artistDescription, @NonNull TextView playlistDescription,
            @NonNull TextView detailActionHeader, @NonNull RadioButton playAlbumButton,
            @NonNull RadioButton playArtistButton, @NonNull RadioButton playPlaylistButton,
            @NonNull RadioGroup spotifyGroup) {
        this.rootLayout = rootView;
        this.albumDescription = albumDescription;
        this.artistDescription = artistDescription;
        this.playlistDescription = playlistDescription;
        this.detailActionHeader = detailActionHeader;
        this.playAlbumButton = playAlbumButton;
        this.playArtistButton = playArtistButton;
        this.playPlaylistButton = playPlaylistButton;
        this.spotifyGroup = spotifyGroup;
    }

    @NonNull
    public static SpotifyOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root view gets no layout params from a container and stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpotifyOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToParent false and adds the view by hand afterwards, so bind
        // receives the layout's own root rather than the parent. The parent is still passed so
        // that its layout params are applied.
        View root = inflater.inflate(R.layout.spotify_options, parent, false);
        if (attachToParent) {
            // Precondition: parent must be non-null whenever attachToParent is true, or this call
            // throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpotifyOptionsBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, used in the error message if a view is missing
        int id;
        // Each lookup first records its id and then stops at the first null. For example, if
        // play_artist is absent, the chain falls through with id set to R.id.play_artist, and that
        // name goes into the error. The order of lookups decides which missing view is reported
        // when several are absent.
        missingId: {
            id = R.id.description_play_album;
            TextView albumDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.description_play_album);
            if (albumDescription != null) {
                id = R.id.description_play_artist;
                TextView artistDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.description_play_artist);
                if (artistDescription != null) {
                    id = R.id.description_play_playlist;
                    TextView playlistDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.description_play_playlist);
                    if (playlistDescription != null) {
                        id = R.id.detail_action_header;
                        TextView detailActionHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.detail_action_header);
                        if (detailActionHeader != null) {
                            id = R.id.play_album;
                            RadioButton playAlbumButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.play_album);
                            if (playAlbumButton != null) {
                                id = R.id.play_artist;
                                RadioButton playArtistButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.play_artist);
                                if (playArtistButton != null) {
                                    id = R.id.play_playlist;
                                    RadioButton playPlaylistButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.play_playlist);
                                    if (playPlaylistButton != null) {
                                        id = R.id.spotify_group;
                                        RadioGroup spotifyGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.spotify_group);
                                        if (spotifyGroup != null) {
                                            // The root is cast to LinearLayout, so binding a view
                                            // whose root has another type fails with a
                                            // ClassCastException.
                                            return new SpotifyOptionsBinding((LinearLayout) rootView, albumDescription,
                                                    artistDescription, playlistDescription, detailActionHeader,
                                                    playAlbumButton, playArtistButton, playPlaylistButton, spotifyGroup);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when some lookup returned null; every fully successful path has already
            // returned.
            break missingId;
        }
        // Turns the numeric id into its full resource name in package:type/entry form, so the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
