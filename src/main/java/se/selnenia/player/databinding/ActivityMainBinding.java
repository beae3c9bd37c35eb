/*
 * Holds typed references to the views of the main screen so callers can reach them without their
 * own id lookups. A binding comes only from inflate or bind. inflate builds the layout from
 * R.layout.activity_main and hands its root to bind. bind looks up each required child by id and
 * passes them all to the private constructor. A single missing view aborts binding with a
 * NullPointerException that names its id, so a returned binding has every field set.
 */
package se.selnenia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.selnenia.player.AudioBarsView;
import se.selnenia.player.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView albumLabel;

    /**
     * AudioBarsView is a view type from this package. The lookup in bind casts to it, so the
     * layout must put an AudioBarsView under this id.
     */
    @NonNull
    public final AudioBarsView audioBars;

    /**
     * bassBtn, clearBtn and rescanBtn are typed as TextView, not as a button class, and the cast
     * in bind relies on the layout declaring them that way.
     */
    @NonNull
    public final TextView bassBtn;

    @NonNull
    public final TextView clearBtn;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final ImageButton nextBtn;

    @NonNull
    public final TextView nowPlaying;

    @NonNull
    public final ImageButton playPauseBtn;

    @NonNull
    public final ImageButton prevBtn;

    @NonNull
    public final SeekBar progressSeek;

    @NonNull
    public final ImageButton repeatBtn;

    @NonNull
    public final TextView rescanBtn;

    /**
     * This is the same object as rootView and as the value getRoot returns. bind takes it by
     * casting the root, not by an id lookup.
     */
    @NonNull
    public final LinearLayout rootContainer;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final ImageButton shuffleBtn;

    @NonNull
    public final TextView timeLabel;

    @NonNull
    public final TextView trackCount;

    @NonNull
    public final RecyclerView trackList;

    @NonNull
    public final TextView volumeLabel;

    @NonNull
    public final SeekBar volumeSeek;

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found non-null.
     */
    private ActivityMainBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView albumLabel,
        @NonNull AudioBarsView audioBars,
        @NonNull TextView bassBtn,
        @NonNull TextView clearBtn,
        @NonNull TextView errorText,
        @NonNull ProgressBar loadingBar,
        @NonNull ImageButton nextBtn,
        @NonNull TextView nowPlaying,
        @NonNull ImageButton playPauseBtn,
        @NonNull ImageButton prevBtn,
        @NonNull SeekBar progressSeek,
        @NonNull ImageButton repeatBtn,
        @NonNull TextView rescanBtn,
        @NonNull LinearLayout rootContainer,
        @NonNull EditText searchInput,
        @NonNull ImageButton shuffleBtn,
        @NonNull TextView timeLabel,
        @NonNull TextView trackCount,
        @NonNull RecyclerView trackList,
        @NonNull TextView volumeLabel,
        @NonNull SeekBar volumeSeek
    ) {
        this.rootView = rootView;
        this.albumLabel = albumLabel;
        this.audioBars = audioBars;
        this.bassBtn = bassBtn;
        this.clearBtn = clearBtn;
        this.errorText = errorText;
        this.loadingBar = loadingBar;
        this.nextBtn = nextBtn;
        this.nowPlaying = nowPlaying;
        this.playPauseBtn = playPauseBtn;
        this.prevBtn = prevBtn;
        this.progressSeek = progressSeek;
        this.repeatBtn = repeatBtn;
        this.rescanBtn = rescanBtn;
        this.rootContainer = rootContainer;
        this.searchInput = searchInput;
        this.shuffleBtn = shuffleBtn;
        this.timeLabel = timeLabel;
        this.trackCount = trackCount;
        this.trackList = trackList;
        this.volumeLabel = volumeLabel;
        this.volumeSeek = volumeSeek;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is not
        // attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is always passed here, so the inflater returns the layout's own root rather than
        // the parent. A non-null parent is still used to build layout params for that root.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching is done by hand. When attachToParent is true, parent must be non-null, or
        // addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be named in the exception.
        int id;
        // This is a labeled block. A failed lookup breaks out to the code after it with id still
        // holding the failed id, so only a complete set of views reaches the return inside.
        missingId: {
            id = R.id.albumLabel;
            // findChildViewById is generic. A view found under this id but of another type fails
            // on this assignment with ClassCastException, not with the missing-view exception.
            TextView albumLabel = ViewBindings.findChildViewById(rootView, id);
            if (albumLabel == null) {
                break missingId;
            }

            // Lookups run in a fixed order, albumLabel, then audioBars, and so on. When several
            // views are missing, only the first one in that order is reported.
            id = R.id.audioBars;
            AudioBarsView audioBars = ViewBindings.findChildViewById(rootView, id);
            if (audioBars == null) {
                break missingId;
            }

            id = R.id.bassBtn;
            TextView bassBtn = ViewBindings.findChildViewById(rootView, id);
            if (bassBtn == null) {
                break missingId;
            }

            id = R.id.clearBtn;
            TextView clearBtn = ViewBindings.findChildViewById(rootView, id);
            if (clearBtn == null) {
                break missingId;
            }

            id = R.id.errorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.loadingBar;
            ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingBar == null) {
                break missingId;
            }

            id = R.id.nextBtn;
            ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
            if (nextBtn == null) {
                break missingId;
            }

            id = R.id.nowPlaying;
            TextView nowPlaying = ViewBindings.findChildViewById(rootView, id);
            if (nowPlaying == null) {
                break missingId;
            }

            id = R.id.playPauseBtn;
            ImageButton playPauseBtn = ViewBindings.findChildViewById(rootView, id);
            if (playPauseBtn == null) {
                break missingId;
            }

            id = R.id.prevBtn;
            ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
            if (prevBtn == null) {
                break missingId;
            }

            id = R.id.progressSeek;
            SeekBar progressSeek = ViewBindings.findChildViewById(rootView, id);
            if (progressSeek == null) {
                break missingId;
            }

            id = R.id.repeatBtn;
            ImageButton repeatBtn = ViewBindings.findChildViewById(rootView, id);
            if (repeatBtn == null) {
                break missingId;
            }

            id = R.id.rescanBtn;
            TextView rescanBtn = ViewBindings.findChildViewById(rootView, id);
            if (rescanBtn == null) {
                break missingId;
            }

            // The root itself is the container, so it needs no lookup and can never be the missing
            // view. The cast throws ClassCastException if the root is not a LinearLayout.
            LinearLayout rootContainer = (LinearLayout) rootView;

            id = R.id.searchInput;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.shuffleBtn;
            ImageButton shuffleBtn = ViewBindings.findChildViewById(rootView, id);
            if (shuffleBtn == null) {
                break missingId;
            }

            id = R.id.timeLabel;
            TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
            if (timeLabel == null) {
                break missingId;
            }

            id = R.id.trackCount;
            TextView trackCount = ViewBindings.findChildViewById(rootView, id);
            if (trackCount == null) {
                break missingId;
            }

            id = R.id.trackList;
            RecyclerView trackList = ViewBindings.findChildViewById(rootView, id);
            if (trackList == null) {
                break missingId;
            }

            id = R.id.volumeLabel;
            TextView volumeLabel = ViewBindings.findChildViewById(rootView, id);
            if (volumeLabel == null) {
                break missingId;
            }

            id = R.id.volumeSeek;
            SeekBar volumeSeek = ViewBindings.findChildViewById(rootView, id);
            if (volumeSeek == null) {
                break missingId;
            }

            return new ActivityMainBinding((LinearLayout) rootView, albumLabel, audioBars, bassBtn, clearBtn,
                errorText, loadingBar, nextBtn, nowPlaying, playPauseBtn, prevBtn, progressSeek, repeatBtn,
                rescanBtn, rootContainer, searchInput, shuffleBtn, timeLabel, trackCount, trackList, volumeLabel,
                volumeSeek);
        }
        // getResourceName turns the int id into its resource name, so a missing volumeSeek is
        // reported by its id/volumeSeek entry and not by a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
