package com.bravotro.module.standard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.CommonTitleBar;

/**
 * Shown while the network or the SIP connection is lost. The CONNECTED event closes it through
 * AppActivityManager; the button opens the system network settings, and coming back from them with
 * a working network closes it too.
 */
public class NetChangeActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    private static final int REQUEST_NETWORK_SETTINGS = 1001;

    CommonTitleBar titleBar;

    @Override
    public int getContentView() {
        return R.layout.activity_net_change;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        titleBar.getCenterTextView().setText(R.string.net_change_title);
        findViewById(R.id.btn_net_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_net_setting) {
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_NETWORK_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen gives no result, so the network itself is checked on return.
        if (requestCode == REQUEST_NETWORK_SETTINGS && NgnDeviceUtil.isNetworkConnected(this)) {
            finish();
        }
    }
}
