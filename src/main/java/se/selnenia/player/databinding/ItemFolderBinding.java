/*
 * Wraps the folder row layout, whose root is itself the single TextView. Because of that,
 * folderName and getRoot return the same view, and inflate only hands the inflated root to bind.
 */
package se.selnenia.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selnenia.player.R;

public final class ItemFolderBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView folderName;

    private ItemFolderBinding(@NonNull TextView rootView, @NonNull TextView folderName) {
        this.rootView = rootView;
        this.folderName = folderName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFolderBinding bind(@NonNull View rootView) {
        // null is checked here despite the annotation, because callers can still pass it.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No id lookup is done, so this binding never fails with a missing-view error. A root that
        // is not a TextView throws ClassCastException on this cast.
        TextView folderName = (TextView) rootView;
        return new ItemFolderBinding((TextView) rootView, folderName);
    }
}
