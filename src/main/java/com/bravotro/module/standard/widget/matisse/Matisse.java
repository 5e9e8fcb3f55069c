package com.bravotro.module.standard.widget.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravotro.module.standard.integration.album.internal.entity.MimeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The album picker: {@code Matisse.from(activity).choose(...)...forResult(code)} lets the user
 * pick pictures and videos in the system's picker; the activity then gets in its result the
 * picked URIs, their file paths, "isVideoList" (1 for a video, 0 otherwise, in the same order)
 * and whether originals were chosen.
 */
public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_IS_VIDEO = "isVideoList";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    private Matisse() {
    }

    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public static boolean obtainOriginalState(Intent data) {
        return data.getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
    }

    public static final class SelectionCreator {
        private final Activity activity;
        private final ArrayList<String> mimeTypes = new ArrayList<>();
        private boolean showSingleMediaType;
        private int orientation = -1;
        private int maxSelectable = 1;
        private boolean originalEnable;
        private int maxOriginalSize = Integer.MAX_VALUE;

        SelectionCreator(Activity activity) {
            this.activity = activity;
        }

        public SelectionCreator choose(Set<MimeType> types) {
            mimeTypes.clear();
            for (MimeType type : types) {
                mimeTypes.add(type.toString());
            }
            return this;
        }

        /**
         * With true only the first kind (pictures or videos) among the chosen types is offered.
         */
        public SelectionCreator showSingleMediaType(boolean single) {
            this.showSingleMediaType = single;
            return this;
        }

        public SelectionCreator restrictOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Numbering picked items in the grid; the system picker has no numbers, and the result
         * keeps the picking order either way.
         */
        public SelectionCreator countable(boolean countable) {
            return this;
        }

        public SelectionCreator maxSelectable(int max) {
            this.maxSelectable = max;
            return this;
        }

        public SelectionCreator originalEnable(boolean enable) {
            this.originalEnable = enable;
            return this;
        }

        /**
         * Largest file, in MB, still sent as an original.
         */
        public SelectionCreator maxOriginalSize(int sizeMb) {
            this.maxOriginalSize = sizeMb;
            return this;
        }

        public void forResult(int requestCode) {
            ArrayList<String> types = new ArrayList<>(mimeTypes);
            if (showSingleMediaType && !types.isEmpty()) {
                String family = types.get(0).substring(0, types.get(0).indexOf('/') + 1);
                types.removeIf(t -> !t.startsWith(family));
            }
            Intent intent = new Intent(activity, MatisseActivity.class);
            intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
            intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
            intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
            intent.putExtra(MatisseActivity.EXTRA_ORIGINAL_ENABLE, originalEnable);
            intent.putExtra(MatisseActivity.EXTRA_MAX_ORIGINAL_SIZE, maxOriginalSize);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
