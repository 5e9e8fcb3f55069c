/*
 * Shows the newest version's name and release notes in a dialog-style screen, downloads the update
 * package when the update button is tapped, and hands the finished file to the system package
 * installer. initWidget binds the views and initData then fills them from the version service's
 * last version info, so the views must be bound before initData runs. Download progress,
 * completion and errors come back through a callback and are moved onto the UI thread before any
 * view is touched. The mIsFinish flag, set once the file is ready, switches the update button from
 * starting a download to closing the screen.
 */
package com.bravotro.module.standard.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnVersionInfo;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.BamButton;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    protected TextView tv_version;
    protected TextView tv_content;
    BamButton updateButton;
    protected TextView tv_cancle;
    /**
     * Snapshot of the last version info taken in initData; null leaves the texts as laid out and
     * makes downloadApk refuse to start.
     */
    protected NgnVersionInfo mNgnVersionInfo;

    /**
     * Becomes true only in finishDownload; onClick reads it to choose between downloading and
     * finishing.
     */
    protected boolean mIsFinish = false;

    @Override
    public int getContentView() {
        return R.layout.set_activity_update_dialog;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Keeps the dialog-style activity open when the user taps outside it, so the download
        // cannot be dropped by accident.
        this.setFinishOnTouchOutside(false);
        mNgnVersionInfo = RdsContext.getVersionService().getLastVersionInfo();
        if (mNgnVersionInfo != null) {
            tv_content.setText(mNgnVersionInfo.getContext());
            // Lets long release notes scroll inside the fixed-size TextView.
            tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv_version.setText(mNgnVersionInfo.getVersionName());
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        tv_version = findViewById(R.id.tv_version);
        tv_content = findViewById(R.id.tv_content);
        updateButton = (BamButton) findViewById(R.id.bt_updata);
        tv_cancle = findViewById(R.id.tv_cancle);
        updateButton.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_updata) {
            //下载完成
            if (!mIsFinish) {
                downloadApk();
            } else {
                finish();
            }
        } else if (id == R.id.tv_cancle) {
            finish();
        }
    }

    /**
     * Runs on the UI thread via downOnProcess; it locks the update button and hides cancel so the
     * user cannot start a second download or leave mid-way.
     */
    private void showDownloadProgress(String result) {
        if (updateButton != null) {
            updateButton.setClickable(false);
            // The progress string must parse as an int: "42" shows "下载中:42%", while a non-numeric
            // value throws NumberFormatException.
            updateButton.setText("下载中:" + Integer.valueOf(result) + "%");
        }
        if (tv_cancle != null) {
            tv_cancle.setVisibility(View.INVISIBLE);
        }
    }

    protected void downloadApkError() {

    }

    protected void downOnProcess(String result) {
        final String result1 = result;
        // The download callback is not assumed to run on the UI thread, so the view update is
        // posted there.
        runOnUiThread(() -> showDownloadProgress(result1));
    }

    protected void downloadApk() {
        // A missing version info or an empty update URL shows a toast and starts nothing.
        if (mNgnVersionInfo == null || NgnStringUtils.isNullOrEmpty(mNgnVersionInfo.getUpdateUrl())) {
            NgnToastUtil.show("更新地址异常");
            return;
        }
        // The version code is turned into a string by concatenation, e.g. 57 becomes "57", and
        // passed along with the URL.
        RdsContext.getVersionService().downloadNewVersion(mNgnVersionInfo.getUpdateUrl(), mNgnVersionInfo.getVersionCode() + "", new NgnCallbackFunc<File>() {
            @Override
            public void onSuccess(final File file, Object[]... objects) {
                // A null or missing file is ignored, which leaves the button in its progress
                // state.
                if (file != null && file.exists()) {
                    runOnUiThread(() -> finishDownload(file));
                }
            }

            @Override
            public void onError(NgnResult result) {
                super.onError(result);
                downloadApkError();
            }

            @Override
            public void onProcess(String result) {
                super.onProcess(result);
                downOnProcess(result);
            }

            // Runs on the UI thread; it marks the download finished, locks the button as "正在安装"
            // and starts installation.
            private void finishDownload(final File file) {
                mIsFinish = true;
                if (updateButton != null) {
                    updateButton.setText("正在安装");
                    updateButton.setClickable(false);
                }
                NgnToastUtil.showCenter("下载完成！");
                installNormal(VersionUpdateActivity.this, file.getAbsolutePath());
            }
        });
    }


    /**
     * Builds an ACTION_VIEW intent with the package-archive MIME type so the system installer
     * opens the file.
     */
    protected void installNormal(Context context, String apkFilePath) {
        RdsContext.logger().e("apkPath=" + apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkFilePath);
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + context.getString(R.string.provider_path), file);
            // The installer needs this grant to read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
