/*
 * Checks the album picker's full round trip. A plain activity builds the picker request the way
 * the chat window does, and the picker is started from the intent that activity sent. The picker
 * then asks the system for content with multiple selection allowed; a system answer holding a
 * photo and a clip is fed back in. The test then checks the result intent for the paths, the video
 * flags and the URIs.
 */
package com.bravotro.module.standard.widget.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.bravotro.module.standard.integration.album.internal.entity.MimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MatisseTest {

    /**
     * Writes three bytes into the app's cache directory, so each picked URI points at a real,
     * non-empty file.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void returnsThePickedPathsWithTheVideoFlagsTheChatWindowReads() throws Exception {
        File photo = file("photo.jpg");
        File clip = file("clip.mp4");
        // As MessageDetailActivity opens the album for request 10006.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Every option is set here and the request code 10006 is used, so the picker sees the same
        // request as in the chat window.
        Matisse.from(chat)
                .choose(MimeType.ofAll())
                .showSingleMediaType(false)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .countable(false)
                .maxSelectable(9)
                .originalEnable(false)
                .maxOriginalSize(10)
                .forResult(10006);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker is built from the exact intent the builder started, carrying every option set
        // above.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started).setup().get();
        // Taking the picker's own outgoing request shows that it hands the choice to the system
        // picker.
        Intent systemPick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, systemPick.getAction());
        assertTrue(systemPick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The two URIs are put into ClipData in order, photo first, as a multiple-item system
        // answer would return them.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(photo));
        picked.addItem(new ClipData.Item(Uri.fromFile(clip)));
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(picker).receiveResult(systemPick, Activity.RESULT_OK, answer);
        // Result handling may finish later, so the loop runs the main looper up to 100 times,
        // about 2 s, until the picker finishes.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Paths come back in pick order, and isVideoList marks them one to one: 0 for the photo, 1
        // for the clip.
        assertEquals(Arrays.asList(photo.getPath(), clip.getPath()), Matisse.obtainPathResult(result));
        assertEquals(Arrays.asList(0, 1), result.getIntegerArrayListExtra("isVideoList"));
        assertEquals(2, Matisse.obtainResult(result).size());
    }
}
