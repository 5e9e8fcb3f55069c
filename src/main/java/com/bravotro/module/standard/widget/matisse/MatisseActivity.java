/*
 * Opens the system content picker for the MIME types, orientation and item count that
 * Matisse.SelectionCreator passed in, then turns what the user picked into Matisse's result
 * extras. onCreate launches the pick only on a fresh start. onActivityResult gathers the URIs from
 * the clip data or the single data URI and trims them to the allowed count. It then hands them to
 * buildResult on a background thread, and sets the result and finishes back on the main thread. A
 * cancelled pick, an empty answer or no app able to pick ends with RESULT_CANCELED.
 */
package com.bravotro.module.standard.widget.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bravotro.module.standard.integration.album.internal.entity.MimeType;
import com.bravotro.module.standard.integration.album.internal.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen behind {@link Matisse}: without a face of its own, it opens the system's
 * picker for the chosen types, then answers its caller with the picked items under Matisse's
 * result keys. File paths are resolved off the main thread (documents are copied to the cache).
 */
public class MatisseActivity extends Activity {
    /**
     * Package-private extra keys that Matisse.SelectionCreator fills in before it starts this
     * activity.
     */
    static final String EXTRA_MIME_TYPES = "extra_mime_types";
    static final String EXTRA_ORIENTATION = "extra_orientation";
    static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    static final String EXTRA_ORIGINAL_ENABLE = "extra_original_enable";
    static final String EXTRA_MAX_ORIGINAL_SIZE = "extra_max_original_size";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the builder's default and means the orientation is left as it is.
        int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, -1);
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        // After recreation the picker started earlier is still pending and its answer still
        // arrives in onActivityResult, so starting it again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // setType takes a single type, so the list is narrowed to one shared wildcard here, and
        // the full list is passed in EXTRA_MIME_TYPES.
        pick.setType(commonType(types));
        if (types != null && !types.isEmpty()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        // Multiple selection is requested only when more than one item may be kept;
        // onActivityResult still trims whatever comes back.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * "image/*" or "video/*" when all types are of one kind, else any type.
     */
    private static String commonType(List<String> types) {
        if (types == null || types.isEmpty()) {
            return "*/*";
        }
        String family = types.get(0).substring(0, types.get(0).indexOf('/') + 1);
        for (String type : types) {
            if (!type.startsWith(family)) {
                return "*/*";
            }
        }
        return family + "*";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // A multi-item pick arrives as ClipData and a single pick may only set getData, so both
        // forms are read; clip items without a URI are skipped.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // Drops from the end, so the first items picked are kept: with max 3 and 5 picked, the
        // first 3 remain. Math.max(1, max) keeps at least one item even when max is 0 or less.
        while (uris.size() > Math.max(1, max)) {
            uris.remove(uris.size() - 1);
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Resolving paths can copy documents, so it runs on its own thread; setResult and finish
        // are posted to the main looper.
        new Thread(() -> {
            Intent result = buildResult(uris);
            main.post(() -> {
                setResult(RESULT_OK, result);
                finish();
            });
        }, "matisse-paths").start();
    }

    /**
     * Builds the three result lists in step. A URI whose path can't be resolved is left out of all
     * of them, so kept, paths and isVideo stay index-aligned. The MIME type comes from the content
     * resolver, or is guessed from the file name when the resolver has none.
     */
    private Intent buildResult(ArrayList<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> isVideo = new ArrayList<>();
        ArrayList<Uri> kept = new ArrayList<>();
        boolean original = getIntent().getBooleanExtra(EXTRA_ORIGINAL_ENABLE, false);
        // Converts megabytes to bytes in long arithmetic, e.g. 10 becomes 10,485,760. The 1024L
        // makes the product a long, so even the Integer.MAX_VALUE default does not overflow.
        long maxOriginalBytes = getIntent().getIntExtra(EXTRA_MAX_ORIGINAL_SIZE, Integer.MAX_VALUE) * 1024L * 1024L;
        for (Uri uri : uris) {
            String path = PathUtils.getPath(this, uri);
            if (path == null) {
                continue;
            }
            String type = getContentResolver().getType(uri);
            if (type == null) {
                type = MimeType.fromFileName(path);
            }
            kept.add(uri);
            paths.add(path);
            isVideo.add(type != null && type.startsWith("video/") ? 1 : 0);
            // A single file over the limit turns the original flag off for the whole result, not
            // just for that file.
            if (new File(path).length() > maxOriginalBytes) {
                original = false;
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, kept);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        result.putIntegerArrayListExtra(Matisse.EXTRA_RESULT_IS_VIDEO, isVideo);
        result.putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, original);
        return result;
    }
}
