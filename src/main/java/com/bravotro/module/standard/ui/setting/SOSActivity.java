/*
 * Emergency-alarm settings screen where the user enables the alarm, picks audio or video, and
 * enters a phone number to call. The enable switch and the type spinner write to the setting
 * service as soon as they change, and the type is also copied to the current user. The phone
 * number is saved only when the confirm button is pressed, and the screen then closes. initData
 * uses the views looked up in initWidget, so initWidget must run first.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 紧急告警的设置
 */
public class SOSActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {
    RelativeLayout sosTypeLayout;
    RelativeLayout sosPhoneLayout;
    TextView sosTipText;
    CheckBox sosCheckBox;
    Button admitButton;
    NiceSpinner sosTypeSpinner;
    EditText sosPhoneEdit;
    /**
     * Mirrors the chosen alarm type: false means audio and true means video. It is seeded from the
     * current user in initData and updated by the spinner.
     */
    boolean sosType = false;

    /**
     * Saves the new state before refreshing the views, so hidden fields always match the stored
     * flag.
     */
    private void onSosSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        RdsContext.getSettingService().setSosEnable(isChecked);
        updateSosViews(isChecked);
    }

    @Override
    public int getContentView() {
        return R.layout.set_activity_sos;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The listener is attached before setChecked, so loading a stored true fires it and writes
        // the same value back. Loading false onto an unchecked box fires nothing.
        sosCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onSosSwitchChanged(compoundButton, b));
        sosCheckBox.setChecked(RdsContext.getSettingService().globalConfig().isSosEnable());
        // Called directly because setChecked gives no callback when the box already has the stored
        // state, and the views still need to match it.
        updateSosViews(RdsContext.getSettingService().globalConfig().isSosEnable());
        // Index 0 is voice and index 1 is video. The click handler below relies on this order.
        List<String> dataset = new LinkedList<>(Arrays.asList("语音", "视频"));
        sosTypeSpinner.attachDataSource(dataset);
        sosType = RdsContext.getCurrentUser().isSosType();

        // A missing or empty stored number leaves the field blank.
        if (!NgnStringUtils.isNullOrEmpty(RdsContext.getCurrentUser().getSosPhone())) {
            sosPhoneEdit.setText("" + RdsContext.getCurrentUser().getSosPhone());
        } else {
            sosPhoneEdit.setText("");
        }
        NgnConstant.SOSType type;
        if (!RdsContext.getCurrentUser().isSosType()) {
            type = NgnConstant.SOSType.AUDIO;
        } else {
            type = NgnConstant.SOSType.VIDEO;
        }
        // The selection depends on type.getValue() returning one of the two labels in dataset,
        // because indexOf gives the position of a matching string.
        sosTypeSpinner.setSelectedIndex(dataset.indexOf(type.getValue()));
        sosTypeSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any position other than 0 counts as video. For example, position 1 stores true
                // in both the setting service and the user.
                sosType = position == 0 ? false : true;
                RdsContext.getSettingService().setSosType(sosType);
                RdsContext.getCurrentUser().setSosType(sosType);
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the disabled rows also give up their layout space.
     */
    private void updateSosViews(boolean sosIsOpen) {
        sosTipText.setText(sosIsOpen ? "打开" : "关闭");
        sosTypeLayout.setVisibility(sosIsOpen ? View.VISIBLE : View.GONE);
        sosPhoneLayout.setVisibility(sosIsOpen ? View.VISIBLE : View.GONE);
        admitButton.setVisibility(sosIsOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        sosTypeLayout = (RelativeLayout) findViewById(R.id.rl_sostype);
        sosPhoneLayout = (RelativeLayout) findViewById(R.id.rl_sosPhonex);
        sosTipText = (TextView) findViewById(R.id.tv_sosTip);
        sosCheckBox = (CheckBox) findViewById(R.id.sos_select);
        admitButton = (Button) findViewById(R.id.btn_admit);
        sosTypeSpinner = (NiceSpinner) findViewById(R.id.sostypeSpinner);
        sosPhoneEdit = (EditText) findViewById(R.id.et_sosphonex);
        admitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_admit) {
            // A number made only of spaces trims to empty and is rejected. The toast appears and
            // the screen stays open.
            if (sosPhoneEdit == null || sosPhoneEdit.getText() == null || sosPhoneEdit.getText().toString().trim().equals("")) {
                NgnToastUtil.showCenter("请输入有效号码");
                return;
            } else {
                // The trimmed number goes to both the setting service and the current user. The
                // screen closes only after both writes.
                RdsContext.getSettingService().setSosPhonex("" + sosPhoneEdit.getText().toString().trim());
                RdsContext.getCurrentUser().setSosPhone("" + sosPhoneEdit.getText().toString().trim());
                finish();
            }

        }
    }
}
