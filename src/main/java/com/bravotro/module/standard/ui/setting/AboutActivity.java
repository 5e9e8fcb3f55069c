/*
 * Shows version and certificate information and offers an update check. initWidget looks up the
 * views and wires the check button, and initData, which reads those views, fills them from the
 * version service, the device utility and the login server's certificate file. A long press on the
 * app version text opens DebuggerActivity, and the check button reloads version data before asking
 * whether a newer version exists.
 */
package com.bravotro.module.standard.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.utils.SimpleDateTime;

import java.io.File;

/**
 * 关于页面
 */
public class AboutActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    /**
     * These view fields are filled in initWidget; initData and onClick read them and assume that
     * has already happened.
     */
    TextView nativeSdkVersionText;
    TextView avSdkVersionText;
    ImageView logoImage;
    TextView certificateDateText;
    TextView versionCodeText;


    @Override
    public int getContentView() {
        return R.layout.set_activity_about;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Version data is reloaded first, ahead of the three version reads below.
        RdsContext.getVersionService().CheckReLoad();
        Bitmap logoBitmap = NgnDeviceUtil.getLogoBitmap(this);
        // Without a logo bitmap the image keeps whatever the layout gives it.
        if (logoBitmap != null) {
            logoImage.setImageBitmap(logoBitmap);
        }

        versionCodeText.setText("版本号  " + NgnDeviceUtil.getVersionName(mContext));
        nativeSdkVersionText.setText("版本号  " + RdsContext.getVersionService().getNativeSdkVersion());
        avSdkVersionText.setText("版本号  " + RdsContext.getVersionService().getAvSdkVersion());
        this.versionCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(AboutActivity.this, DebuggerActivity.class);
                mContext.startActivity(intent);
                return false;
            }
        });
        File certificateFile = RdsContext.getLoginServer().getCertificateFile();
        if (certificateFile != null && certificateFile.exists()) {
            try {
                String name = certificateFile.getName();
                // The certificate file name before its last dot is read as a number: "12345.cer"
                // gives 12345 for getStandardTime. A name without a dot, or with a non-numeric
                // stem, throws and is caught, so the date text keeps what the layout set.
                long time = Long.parseLong(name.substring(0, name.lastIndexOf(".")));
                certificateDateText.setText(SimpleDateTime.getStandardTime(time));
            } catch (Exception e) {

            }
        } else {
            // A missing file, or no file reported, shows a placeholder text instead of a date.
            certificateDateText.setText("暂无");
        }

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        nativeSdkVersionText = (TextView) findViewById(R.id.tv_doubango_version);
        avSdkVersionText = (TextView) findViewById(R.id.tv_ffmpeg_version);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        certificateDateText = (TextView) findViewById(R.id.tv_certificate_version);
        versionCodeText = (TextView) findViewById(R.id.tv_version_code);
        findViewById(R.id.tv_checkVersion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_checkVersion) {
            RdsContext.getVersionService().CheckReLoad();
            // CheckReLoad runs again so haveNewVersion is asked right after a reload. A new
            // version opens the update screen; otherwise a toast says the app is current.
            if (RdsContext.getVersionService().haveNewVersion()) {
                RouterManager.startVersionUpdateActivity(mContext);
            } else {
                NgnToastUtil.show("已是最新版本!");
            }

        }
    }
}
