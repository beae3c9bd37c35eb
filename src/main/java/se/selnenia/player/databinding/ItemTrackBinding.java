/*
 * Gives typed access to a track row: a LinearLayout root holding the title, album and playingBadge
 * text views. inflate builds the row from R.layout.item_track and passes its root to bind. bind
 * looks up the three children by id and throws a NullPointerException that names the first missing
 * one. rowRoot is the root itself, the same object getRoot returns.
 */
package se.selnenia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.selnenia.player.R;

public final class ItemTrackBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView album;

    @NonNull
    public final TextView playingBadge;

    @NonNull
    public final LinearLayout rowRoot;

    @NonNull
    public final TextView title;

    private ItemTrackBinding(@NonNull LinearLayout rootView, @NonNull TextView album,
        @NonNull TextView playingBadge, @NonNull LinearLayout rowRoot, @NonNull TextView title) {
        this.rootView = rootView;
        this.album = album;
        this.playingBadge = playingBadge;
        this.rowRoot = rowRoot;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view the row root. A parent, if given, still sets its
        // layout params, and it must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTrackBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be named in the exception.
        int id;
        // Lookups run album, playingBadge, title. A break leaves the block with id set to the
        // failed lookup, so only that first missing view is named.
        missingId: {
            id = R.id.album;
            TextView album = ViewBindings.findChildViewById(rootView, id);
            if (album == null) {
                break missingId;
            }

            id = R.id.playingBadge;
            TextView playingBadge = ViewBindings.findChildViewById(rootView, id);
            if (playingBadge == null) {
                break missingId;
            }

            // rowRoot is taken by cast, not by lookup, so it can never be the missing view. A root
            // that is not a LinearLayout throws ClassCastException here.
            LinearLayout rowRoot = (LinearLayout) rootView;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ItemTrackBinding((LinearLayout) rootView, album, playingBadge, rowRoot, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
