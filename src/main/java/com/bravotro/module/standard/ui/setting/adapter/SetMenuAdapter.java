/*
 * Binds rows of the settings menu: one item id is shown as a checkbox row tied to the auto-answer
 * setting, and every other row as a plain title with a hint text. The checkbox reads and writes
 * the setting through the setting service from RdsContext. The row titled "关于" shows the version
 * name given to the constructor.
 */
package com.bravotro.module.standard.ui.setting.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.bean.SetMenuItem;

import java.util.List;

public class SetMenuAdapter extends BaseQuickAdapter<SetMenuItem, BaseViewHolder> {
    private Context context;
    private INgnConfigurationService configService;
    private String label;
    private String versionName;
    public SetMenuAdapter(int layoutResId, List<SetMenuItem> data, Context context,String label,String versionName) {
        super(layoutResId, data);
        this.context =context;
        this.label = label;
        this.versionName = versionName;
        configService = RdsContext.getConfigurationService();
    }

    @Override
    protected void convert(BaseViewHolder helper, SetMenuItem item, int position) {
        // 3: auto answer item
        if(item.getItemId() == 3){
            // The three containers share one row layout, and each branch sets the visibility of
            // all three, so a reused row shows only the layout for its own item.
            helper.setVisible (R.id.rl_sel_01, false);
            helper.setVisible (R.id.rl_select, true);
            helper.setVisible (R.id.ll_trans, false);
            helper.setText (R.id.tv_select02, item.getTitle ());
            CheckBox iv_select = (CheckBox) helper.getView (R.id.iv_select);
            // The listener is attached before the stored value is applied below, so if that
            // changes the box's state, the same value is written back through setAutoAnswer.
            iv_select.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RdsContext.getSettingService().setAutoAnswer(isChecked);
                }
            });
            iv_select.setChecked(RdsContext.getSettingService().globalConfig().isAutoAnswer());
        }else {
            helper.setVisible (R.id.rl_sel_01, true);
            helper.setVisible (R.id.rl_select, false);
            helper.setVisible (R.id.ll_trans, false);
            helper.setText (R.id.tv_select, item.getTitle ());
            // The About row is found by its displayed title text, not by item id, so changing that
            // title string stops the version hint from appearing.
            if(item.getTitle ().equals("关于")){
                helper.setText (R.id.tv_select_hint, "版本号 "+versionName);
            }else{
                // The hint is cleared here because row views are reused and would otherwise keep
                // the version text from another row.
                helper.setText (R.id.tv_select_hint,"");
            }
        }
    }
}
