/*
 * Edits the link-keeping cycle, in seconds up to 180, kept as text in the cycle field. initWidget
 * loads the saved value into the box and the field. The watcher from initData clamps or nulls each
 * edit. Submit saves the value and, when a default WebSocketHandler with a setting exists, passes
 * the saved value as its connection-lost timeout.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.netty.WebSocketHandler;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.CommonTitleBar;

public class PongActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    CommonTitleBar titleBar;
    EditText cycleEdit;
    TextView adjustText;
    /**
     * The field is null after non-numeric or non-positive input and empty after a blank one.
     */
    String cycle;

    @Override
    public int getContentView() {
        return R.layout.set_activity_adjust_cycle;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cycleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 链路保持周期
                 */
                cycle = s.toString().trim();
                // Blank text returns early and leaves cycle blank.
                if (NgnStringUtils.isNullOrEmpty(cycle)) {
                    return;
                }
                int volume;
                try {
                    // The value is truncated to an int before the range check, so "180.9" counts
                    // as 180 and passes unchanged.
                    volume = (int) Float.parseFloat(cycle);
                } catch (NumberFormatException e) {
                    cycle = null;
                    return;
                }
                // Above 180 seconds, cycle becomes "180". Zero or below clears cycle. The displayed
                // text is not rewritten.
                if (volume > 180) {
                    cycle = "180";
                    NgnToastUtil.show("输入数据过大,最大可设置到180秒");
                } else if (volume <= 0) {
                    cycle = null;
                    NgnToastUtil.show("请设置有效数据");
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        cycleEdit = findViewById(R.id.et_AdjustVolume);
        adjustText = findViewById(R.id.tv_adjust);
        findViewById(R.id.btn_admit).setOnClickListener(this);
        titleBar.getCenterTextView().setText("设置链路保持周期");
        cycleEdit.setText(RdsContext.getSettingService().globalConfig().getPongCycle() + "");
        // The field is seeded from the box so submit works even when nothing is edited.
        cycle = cycleEdit.getText().toString().trim();
        adjustText.setText("设置周期");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_admit) {
            if (NgnStringUtils.isNullOrEmpty(cycle)) {
                NgnToastUtil.show("请输入有效数据!");
                return;
            }
            // Only the int part is saved: "45.5" stores 45.
            RdsContext.getSettingService().setPongCycle((int) Float.parseFloat(cycle));
            // Both the handler and its setting must exist. Otherwise the value is saved but no
            // live connection is changed.
            if (WebSocketHandler.getDefault() != null) {
                if (WebSocketHandler.getDefault().getSetting() != null) {
                    // The cycle is read back from the config, so the timeout equals the value just
                    // saved.
                    WebSocketHandler.getDefault().getSetting().setConnectionLostTimeout(RdsContext.getSettingService().globalConfig().getPongCycle());
                }
            }

            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
