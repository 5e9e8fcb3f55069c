/*
 * Toggles the talk reminder setting with a checkbox and shows its state as on or off text.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;

/**
 * 对讲提醒
 */
public class PttRemindActivity extends BaseMvpActivity<IPresenter> {

    TextView statusText;
    CheckBox pttRemindCheckBox;

    @Override
    public int getContentView() {
        return R.layout.set_activity_ptt_remind;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The listener is attached before setChecked, so restoring a saved true value fires it and
        // writes the same value back.
        pttRemindCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPttRemindChanged(buttonView, isChecked));
        pttRemindCheckBox.setChecked(RdsContext.getSettingService().globalConfig().isPttRemindEnable());
        // This direct call is needed because setChecked fires no callback when the state does not
        // change, as for a saved false.
        updateStatusText(RdsContext.getSettingService().globalConfig().isPttRemindEnable());
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        statusText = (TextView) findViewById(R.id.tv_sosTip);
        pttRemindCheckBox = (CheckBox) findViewById(R.id.sos_select);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each toggle saves at once; there is no separate submit.
     */
    private void onPttRemindChanged(CompoundButton button, boolean isChecked) {
        RdsContext.getSettingService().setPttReminedEnable(isChecked);
        updateStatusText(isChecked);
    }

    private void updateStatusText(boolean isOpen) {
        // True shows the open text and false shows the closed text.
        statusText.setText(isOpen ? "打开" : "关闭");
    }

}
