/*
 * Edits the location cycle, in seconds, kept as text in the cycle field. initWidget loads the
 * saved value into the box and the field. The watcher added in initData clamps or clears each
 * edit. The submit button saves the value, sets the location client's scan span from it and
 * restarts location work.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.service.NgnLocationService;
import com.bravotro.module.standard.widget.CommonTitleBar;

public class GisCycleActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    CommonTitleBar titleBar;
    EditText cycleEdit;
    TextView adjustText;
    /**
     * This is the text that submit saves. It is empty after a blank, non-numeric or non-positive
     * entry.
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
                 * 定位周期
                 */
                cycle = s.toString().trim();
                if (NgnStringUtils.isNullOrEmpty(cycle)) {
                    return;
                }
                int volume;
                try {
                    // Only the int part is range-checked, so "40.9" counts as 40 and passes
                    // unchanged.
                    volume = (int) Float.parseFloat(cycle);
                } catch (NumberFormatException e) {
                    // Non-numeric text clears the field, which then blocks submit.
                    cycle = "";
                    return;
                }
                // Above 40 seconds, cycle becomes "40". Zero or below becomes empty. The displayed
                // text is not rewritten.
                if (volume > 40) {
                    cycle = "40";
                    NgnToastUtil.show("输入数据过大,最大可设置到40秒");
                } else if (volume <= 0) {
                    cycle = "";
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
        titleBar.getCenterTextView().setText("设置定位周期");
        cycleEdit.setText(RdsContext.getSettingService().globalConfig().getGisCycle() + "");
        // The field is seeded from the box so an unchanged value can be submitted.
        cycle = cycleEdit.getText().toString().trim();
        // The label is set only when the layout has that view.
        if (adjustText != null) {
            adjustText.setText("定位周期");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_admit) {
            if (NgnStringUtils.isNullOrEmpty(cycle)) {
                NgnToastUtil.show("请输入有效数据!");
                return;
            }
            // The save drops any fraction the watcher let through: "12.7" stores 12.
            RdsContext.getSettingService().setGisCycle((int) Float.parseFloat(cycle));

            // The scan span is read back from the config and turned into milliseconds: a saved
            // cycle of 30 becomes 30 * 1000 = 30000.
            NgnLocationService.getDefaultLocationClientOption().setScanSpan(RdsContext.getSettingService().globalConfig().getGisCycle() * 1000);
            // Location work restarts after the new span is set on the shared default option.
            NgnLocationService.reStartWork(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
