/*
 * Edits two audio settings, output and input volume, held as text in two fields that text watchers
 * keep in step with the edit boxes. initWidget fills each box from the global config and seeds
 * each field from it. The watchers then check each new text. The submit button saves both values
 * to the setting service and applies the output gain to the media layer. When a channel is
 * current, it also re-enters that channel.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.CommonTitleBar;

import org.doubango.tinyWRAP.MediaSessionMgr;

/**
 * 设置音量
 */
public class AdjustVoiceActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {
    CommonTitleBar titleBar;
    EditText outputVolumeEdit;
    /**
     * This is the last accepted output text. The watcher may replace it with a clamped value
     * without changing what the box shows.
     */
    String outputVolume;

    EditText inputVolumeEdit;
    /**
     * This is the last accepted input text; it becomes empty after a non-numeric entry.
     */
    String inputVolume;

    @Override
    public int getContentView() {
        return R.layout.set_activity_adjust_voice;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        outputVolumeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 输出音量
                 */
                outputVolume = s.toString().trim();
                if (NgnStringUtils.isNullOrEmpty(outputVolume)) {
                    return;
                }
                int volume;
                try {
                    // The text is parsed as a float and then cut to an int, so "7.9" is
                    // range-checked as 7.
                    volume = (int) Float.parseFloat(outputVolume);
                } catch (NumberFormatException e) {
                    outputVolume = "";
                    return;
                }
                // Values above 15 become "15", and values at or below 0 become "0": "20" stores
                // "15". Only the field changes, not the box, and "0" still passes the submit
                // check.
                if (volume > 15) {
                    outputVolume = "15";
                    NgnToastUtil.show("最大可设置到15");
                } else if (volume <= 0) {
                    outputVolume = "0";
                    NgnToastUtil.show("请设置有效数据");
                }
            }
        });
        inputVolumeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 输入音量
                 */
                inputVolume = s.toString().trim();
                // The input volume gets only the empty and number tests, no range check.
                if (NgnStringUtils.isNullOrEmpty(inputVolume)) {
                    return;
                }
                try {
                    // The parse only validates; its result is discarded and the text is kept as
                    // typed.
                    Float.parseFloat(inputVolume);
                } catch (NumberFormatException e) {
                    inputVolume = "";
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        outputVolumeEdit = findViewById(R.id.et_AdjustVolume_output);
        inputVolumeEdit = findViewById(R.id.et_AdjustVolume_Input);
        findViewById(R.id.btn_admit).setOnClickListener(this);
        titleBar.getCenterTextView().setText("设置音量");
        outputVolumeEdit.setText(RdsContext.getSettingService().globalConfig().getPttVolumeOut() + "");
        // The field is seeded from the box so an unchanged value can be submitted without any
        // edit.
        outputVolume = outputVolumeEdit.getText().toString().trim();

        inputVolumeEdit.setText(RdsContext.getSettingService().globalConfig().getVolumeInput() + "");
        inputVolume = inputVolumeEdit.getText().toString().trim();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_admit) {
            // An empty field, left by a blank or non-numeric entry, stops the save with a toast.
            if (NgnStringUtils.isNullOrEmpty(outputVolume) || NgnStringUtils.isNullOrEmpty(inputVolume)) {
                NgnToastUtil.show("请输入有效数据!");
                return;
            }
            // The stored output volume keeps the fraction while the gain takes the int part: "7.9"
            // saves 7.9 and passes 7 to defaultsSetAudioGain.
            RdsContext.getSettingService().setPttVolumeOut(Float.valueOf(outputVolume));
            int value = (int) Float.parseFloat(outputVolume);
            MediaSessionMgr.defaultsSetAudioGain(0, value);

            RdsContext.getSettingService().setVolumeInput(Float.valueOf(inputVolume));

            // Re-entry happens only when there is a current channel; with none, the values are
            // just saved.
            if (RdsContext.getChannelService().getCurrentChannel() != null) {
                RdsContext.getChannelService().reEnterChannel(RdsContext.getChannelService().getCurrentChannel().getChannel_id());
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
