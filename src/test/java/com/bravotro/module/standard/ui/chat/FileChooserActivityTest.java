/*
 * Checks that FileChooserActivity returns exactly one checked file's path under the result key.
 * Test files are written under external storage, each containing its own name. openChooser starts
 * the app proxy and grants read permission. It then opens the chooser for request 10002 from a
 * plain activity, builds it from the captured intent, idles the looper and lays out the list so
 * its rows exist as children. tapCheckBox clicks the checkbox of each laid-out row with a matching
 * name, and confirm presses the confirm button and reads the returned list.
 */
package com.bravotro.module.standard.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.module.standard.R;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the parent directories in case they do not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's content is its own name as UTF-8 bytes.
            out.write(name.getBytes("UTF-8"));
        }
        return file;
    }

    /** Opens the chooser as MessageDetailActivity does, for request 10002. */
    private static FileChooserActivity openChooser() {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        chat.startActivityForResult(new Intent(chat, FileChooserActivity.class), 10002);
        // Robolectric records rather than starts the activity, so the intent is taken from the
        // shadow and the chooser is built from it.
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started).setup().get();
        // Idles the main looper so work posted during setup runs before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chooser.findViewById(R.id.rv_files);
        // Without this measure and layout the list has no child rows, and tapCheckBox would find
        // nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return chooser;
    }

    private static void tapCheckBox(FileChooserActivity chooser, String fileName) {
        RecyclerView list = chooser.findViewById(R.id.rv_files);
        // Only rows laid out inside the 1920-pixel height are children, so a file whose row falls
        // further down is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.filename);
            if (fileName.contentEquals(name.getText())) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.selectFile)).performClick();
            }
        }
    }

    private static ArrayList<String> confirm(FileChooserActivity chooser) {
        chooser.findViewById(R.id.btn_confirm).performClick();
        // The result must be RESULT_OK before the path list is read.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent().getStringArrayListExtra("extra_result_files");
    }

    @Test
    public void returnsTheCheckedFileUnderTheKeyTheChatWindowReads() throws Exception {
        File report = file("report.txt");
        FileChooserActivity chooser = openChooser();
        tapCheckBox(chooser, "report.txt");
        // One entry, the absolute path of the file written above.
        assertEquals(Collections.singletonList(report.getAbsolutePath()), confirm(chooser));
    }

    @Test
    public void aSecondFileStaysRefusedWhenCheckedAgain() throws Exception {
        File first = file("a.txt");
        file("b.txt");
        FileChooserActivity chooser = openChooser();
        tapCheckBox(chooser, "a.txt");
        // Only one file may be chosen: the second check is refused, and so is a retry.
        tapCheckBox(chooser, "b.txt");
        tapCheckBox(chooser, "b.txt");
        // The result still holds only the first file's path.
        assertEquals(Collections.singletonList(first.getAbsolutePath()), confirm(chooser));
    }
}
