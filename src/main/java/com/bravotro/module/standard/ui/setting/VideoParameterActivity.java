/*
 * Lets the user edit camera settings (capture size, camera direction, encoder, frame rate, bit
 * rate) and whether video parameters are shown. initWidget binds the spinners, text fields and
 * checkbox; initData then fills each control from the setting service's global config and only
 * afterwards attaches its listener. Every listener writes its change straight to the setting
 * service as soon as it happens, with no separate save step. Frame rate and bit rate are
 * range-checked on each edit and rejected values only raise a toast.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 摄像头配置：处理摄像头设置的相关显示（分辨率、方向、编解码器、帧率、码率）
 */
public class VideoParameterActivity extends BaseMvpActivity<IPresenter> {

    /**
     * The order of these entries is relied on twice: indexOf locates the stored size for display,
     * and onVideoSizeSelected maps position 0 to SIZE_144P through 4 to SIZE_1080P.
     */
    private List<String> sizes = new LinkedList<>(Arrays.asList("176x144", "352x288", "640x360", "1280x720", "1920x1080"));
    private List<String> directions = new LinkedList<>(Arrays.asList("前置", "后置"));
    /**
     * Position 0 is software encoding and 1 is hardware encoding; onEncodeSelected saves the
     * position as the encode value.
     */
    private List<String> encodes = new LinkedList<>(Arrays.asList("软编", "硬编"));

    EditText frameEdit, bitRateEdit;
    NiceSpinner sizeSpinner, cameraSpinner;
    private NiceSpinner encodeSpinner;
    CheckBox paramCheckBox;

    @Override
    public int getContentView() {
        return R.layout.set_activity_video_parameter;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadSettings();
        initParamSwitch();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        sizeSpinner = findViewById(R.id.spinner);
        cameraSpinner = findViewById(R.id.spinner_camera);
        encodeSpinner = findViewById(R.id.spinner_encode);
        frameEdit = findViewById(R.id.et_frame);
        bitRateEdit = findViewById(R.id.et_BitRate);
        paramCheckBox = findViewById(R.id.iv_paramer_select);
    }

    private void initParamSwitch() {
        paramCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved immediately.
                RdsContext.getSettingService().setVieoShowParamer(isChecked);
            }
        });
        // The listener is attached first, so when this call changes the box's state it also fires
        // the listener and writes the stored value back.
        paramCheckBox.setChecked(RdsContext.getSettingService().globalConfig().isShowVideoParamer());
    }

    private void loadSettings() {
        sizeSpinner.attachDataSource(sizes);
        NgnConstant.VideoSize vs = RdsContext.getSettingService().globalConfig().getVideoSize();
        // indexOf returns -1 when the stored size string is not one of the five entries.
        int index = sizes.indexOf(vs.getSize());
        sizeSpinner.setSelectedIndex(index);
        sizeSpinner.addOnItemClickListener((parent, view, position, id) -> onVideoSizeSelected(parent, view, position, id));

        cameraSpinner.attachDataSource(directions);
        int selected = RdsContext.getSettingService().globalConfig().getCameraDirection();
        // A stored direction of 0 selects the second entry and any other value selects the first.
        if (selected == 0) {
            cameraSpinner.setSelectedIndex(1);
        } else {
            cameraSpinner.setSelectedIndex(0);
        }
        cameraSpinner.addOnItemClickListener((parent, view, position, id) -> onCameraDirectionSelected(parent, view, position, id));

        encodeSpinner.attachDataSource(encodes);
        int encodeSelectID;

        // With the manual-encode key set, the stored encode value is shown; otherwise it is
        // derived from the default video producer class, whose superclass being the GL proxy
        // producer means hardware (1), anything else software (0).
        if (RdsContext.getConfigurationService().getBoolean("key_encode_manual")) {
            encodeSelectID = RdsContext.getSettingService().globalConfig().getCameraEncode();
        } else {
            if (NgnConfigurationEntry.DEFAULT_VIDEO_PRODUCER_CLASS.getSuperclass().getName()
                    .equals("com.bravotro.common.core.media.NgnProxyVideoProducerGL")) {
                encodeSelectID = 1;
            } else {
                encodeSelectID = 0;
            }
        }

        encodeSpinner.setSelectedIndex(encodeSelectID);
        encodeSpinner.addOnItemClickListener((parent, view, position, id) -> onEncodeSelected(parent, view, position, id));

        //帧率
        int frame = RdsContext.getSettingService().globalConfig().getVideoFrame();
        frameEdit.setText(frame + "");
        // Places the cursor after the loaded frame rate.
        frameEdit.setSelection(frameEdit.getText().length());
        //码率
        float bitRate = RdsContext.getSettingService().globalConfig().getVideoBitRate();
        bitRateEdit.setText(String.valueOf(bitRate));

        // The watchers are added after the initial setText calls so that loading the current
        // values does not save them again or raise a toast.
        frameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("VideoParameterActivity", "afterTextChanged: " + s);
                // An empty field is skipped, so clearing the text while typing neither saves nor
                // warns.
                if (!s.toString().equals("")) {
                    // Only whole numbers from 1 to 30 inclusive are saved: "25" is stored, "45" or
                    // "0" shows the range toast.
                    if (Integer.valueOf(s.toString().trim()) <= 30 && Integer.valueOf(s.toString().trim()) >= 1) {
                        RdsContext.getSettingService().setDefaultVideoFrame(Integer.parseInt(s.toString()));
                    } else {
                        NgnToastUtil.showCenter("请输入 1-30 范围内有效数据");
                    }
                }
            }
        });
        bitRateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    float dBitRate;
                    try {
                        // Input that does not parse as a float, such as "." while typing, is
                        // dropped without a toast.
                        dBitRate = Float.valueOf(s.toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Accepts 0.1 to 30 inclusive: "2.5" is saved, "0.05" or "31" shows the range
                    // toast.
                    if (dBitRate <= 30 && dBitRate >= 0.1) {
                        RdsContext.getSettingService().setDefaultVideoBitRate(dBitRate);
                    } else {
                        NgnToastUtil.showCenter("请输入 0.1-30 范围内有效数据");
                    }
                }

            }
        });
    }

    /**
     * Only positions 0 to 4 are handled; any other position leaves the stored size unchanged.
     */
    private static void onVideoSizeSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            RdsContext.getSettingService().setVideoSize(NgnConstant.VideoSize.SIZE_144P);
        } else if (position == 1) {
            RdsContext.getSettingService().setVideoSize(NgnConstant.VideoSize.SIZE_288P);
        } else if (position == 2) {
            RdsContext.getSettingService().setVideoSize(NgnConstant.VideoSize.SIZE_360P);
        } else if (position == 3) {
            RdsContext.getSettingService().setVideoSize(NgnConstant.VideoSize.SIZE_720P);
        } else if (position == 4) {
            RdsContext.getSettingService().setVideoSize(NgnConstant.VideoSize.SIZE_1080P);
        }
    }

    private static void onCameraDirectionSelected(AdapterView<?> parent, View view, int position, long id) {
        RdsContext.getSettingService().setDefaultCameraDirection(position);
    }

    private static void onEncodeSelected(AdapterView<?> parent, View view, int position, long id) {
        RdsContext.getSettingService().setDefaultCameraEncode(position);
    }

}
