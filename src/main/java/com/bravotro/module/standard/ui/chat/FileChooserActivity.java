/*
 * Lets the user browse device storage and return one or more checked file paths to the caller.
 * Listing starts at the external storage root, but only after read permission is granted; a
 * refusal closes the screen. Each folder change goes through onFileChanged, which records
 * currentDir, sorts the entries and installs a fresh adapter. Taps on folders descend, back climbs
 * until rootDir is reached, and the confirm button reads the selection from whichever adapter is
 * current.
 */
package com.bravotro.module.standard.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.selector.listeners.OnFileChangedListener;
import com.bravotro.module.standard.integration.selector.models.FileItem;
import com.bravotro.module.standard.ui.chat.adapter.FileChooseAdapter;
import com.bravotro.module.standard.ui.chat.adapter.RecyclerItemClickListener;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks one file from the device's storage for the chat window (request 10002). Tapping a folder
 * opens it, back goes up one folder, and the confirm button returns the checked file's absolute
 * path in the "extra_result_files" list.
 */
public class FileChooserActivity extends BaseMvpActivity<IPresenter> implements OnFileChangedListener,
        RecyclerItemClickListener.OnItemClickListener, View.OnClickListener {

    CommonTitleBar titleBar;
    TextView pathView;
    RecyclerView recyclerView;
    private FileChooseAdapter adapter;
    /**
     * The lowest folder back navigation returns to; it is set before the permission request so the
     * grant callback can open it.
     */
    private File rootDir;
    /**
     * The folder on screen, written only by onFileChanged and read by onBackPressed to find the
     * parent.
     */
    private File currentDir;

    @Override
    public int getContentView() {
        return R.layout.activity_file_chooser;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        pathView = findViewById(R.id.tv_current_path);
        recyclerView = findViewById(R.id.rv_files);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        titleBar.getCenterTextView().setText(R.string.chat_file_chooser_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Routes taps on list rows to onItemClick, since the adapter itself is given only the file
        // items.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, this));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        rootDir = Environment.getExternalStorageDirectory();
        // Nothing is listed until the grant callback runs, so adapter stays null until then; both
        // refusal paths toast and finish, whether or not the user can be asked again.
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                onFileChanged(rootDir);
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                NgnToastUtil.show(FileChooserActivity.this, getString(R.string.chat_file_permission_denied));
                finish();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                NgnToastUtil.show(FileChooserActivity.this, getString(R.string.chat_file_permission_denied));
                finish();
            }
        }, this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Shows the given folder: folders first, then files, each by name.
     */
    @Override
    public void onFileChanged(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        // listFiles returns null for an unreadable or non-directory path, which is shown as an
        // empty folder rather than failing.
        File[] children = dir.listFiles();
        List<File> sorted = children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
        // Directories sort before files, and names within each group compare case-insensitively:
        // folders "b" and "a" with file "A.txt" come out as a, b, A.txt.
        sorted.sort((a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        List<FileItem> items = new ArrayList<>(sorted.size());
        for (File file : sorted) {
            items.add(new FileItem(file));
        }
        // A new adapter per folder means checks made in one folder are dropped on moving to
        // another; confirm only sees the current folder's selection.
        adapter = new FileChooseAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores stale positions, such as a tap landing while the list is being replaced.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        File file = adapter.getItem(position).getFile();
        // A tap on a plain file is not handled here, so it does not leave the folder.
        if (file.isDirectory()) {
            onFileChanged(file);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Before permission is granted there is no adapter, which counts as nothing chosen.
            ArrayList<String> paths = adapter == null ? new ArrayList<>() : adapter.getSelectedPaths();
            // With nothing checked the screen stays open and shows a hint instead of returning an
            // empty result.
            if (paths.isEmpty()) {
                NgnToastUtil.show(this, getString(R.string.chat_file_choose_none));
                return;
            }
            Intent data = new Intent();
            // The caller reads the paths back under this exact key.
            data.putStringArrayListExtra("extra_result_files", paths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back climbs to the parent folder until the storage root is shown again.
        if (currentDir != null && rootDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            // getParentFile is null only at the filesystem root, which the condition above already
            // excludes.
            onFileChanged(currentDir.getParentFile());
            return;
        }
        super.onBackPressed();
    }
}
