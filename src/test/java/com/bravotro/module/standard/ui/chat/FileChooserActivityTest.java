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

    @Test
    public void returnsTheCheckedFileUnderTheKeyTheChatWindowReads() throws Exception {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        report.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("shift report".getBytes("UTF-8"));
        }

        // As MessageDetailActivity opens it, for request 10002.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        chat.startActivityForResult(new Intent(chat, FileChooserActivity.class), 10002);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = chooser.findViewById(R.id.rv_files);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View fileRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.filename);
            if ("report.txt".contentEquals(name.getText())) {
                fileRow = list.getChildAt(i);
            }
        }
        ((CheckBox) fileRow.findViewById(R.id.selectFile)).performClick();
        chooser.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<String> files = shadowOf(chooser).getResultIntent().getStringArrayListExtra("extra_result_files");
        assertEquals(Collections.singletonList(report.getAbsolutePath()), files);
    }
}
