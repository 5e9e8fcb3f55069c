/*
 * Binds rows of the advanced settings menu and picks the layout by item id: a checkbox row for the
 * TURN server switch, a drop-down row for signal transport or for audio stream type, and a plain
 * title row for anything else. Each control reads its current value from the setting service's
 * global config when the row is bound, and writes user changes back through the matching setter.
 * The TURN switch only takes changes while IMSmanager.ACTION_TURN_ENABLE_SELECT is true.
 */
package com.bravotro.module.standard.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.bean.SetMenuItem;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SetMenuAdvanceAdapter extends BaseQuickAdapter<SetMenuItem, BaseViewHolder> {
    private Context context;
    public SetMenuAdvanceAdapter(int layoutResId, List<SetMenuItem> data, Context context) {
        super(layoutResId, data);
        this.context =context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SetMenuItem item, int position) {
        // 17: TURN server switch, 18: signal transport, 25: audio stream type
        if(item.getItemId() == 17){
            // Each branch sets the visibility of all three containers, so a reused row shows only
            // the layout that belongs to its own item.
            helper.setVisible (R.id.rl_sel_01, false);
            helper.setVisible (R.id.rl_select, true);
            helper.setVisible (R.id.ll_trans, false);
            helper.setText (R.id.tv_select02, item.getTitle ());
            CheckBox iv_select = (CheckBox) helper.getView (R.id.iv_select);
            // The listener is cleared first, so binding the stored state reaches neither this row's
            // listener nor one left from a recycled row.
            iv_select.setOnCheckedChangeListener (null);
            iv_select.setChecked(RdsContext.getSettingService().globalConfig().isTurnServerEnable());
            iv_select.setOnCheckedChangeListener ((viewButton, isChecked) -> {
                // Without that flag nothing is written, and the box is set back to checked
                // whatever the stored value is.
                if(IMSmanager.ACTION_TURN_ENABLE_SELECT) {
                    //具有设置权限方可操作本选项
                    RdsContext.getSettingService().setTurnServerEnable(isChecked);
                }else {
                    NgnToastUtil.show("此设置无修改权限");
                    iv_select.setChecked(true);
                }
            });
        } else if (item.getItemId() == 18) {
            helper.setVisible(R.id.rl_sel_01, false);
            helper.setVisible(R.id.rl_select, false);
            helper.setVisible(R.id.ll_trans, true);
            helper.setText(R.id.tv_trans, item.getTitle());
            // The list order is the contract for this spinner: entry 0 must map to TCP and entry 1
            // to UDP in the click handler below. The stored type's getValue() text is looked up in
            // this list to choose the first selection.
            List<String> data = new LinkedList<>(Arrays.asList("tcp", "udp"));
            ((NiceSpinner) helper.getView(R.id.transSpinner)).attachDataSource(data);
            NgnConstant.SignalTransferType signalTransferType = RdsContext.getSettingService().globalConfig().getSignalTransferType();
            ((NiceSpinner) helper.getView(R.id.transSpinner)).setSelectedIndex(data.indexOf(signalTransferType.getValue()));
            ((NiceSpinner) helper.getView(R.id.transSpinner)).addOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any position other than 0 maps to UDP; for example, tapping "udp" at
                    // position 1 stores SignalTransferType.UDP.
                    NgnConstant.SignalTransferType type = position == 0 ? NgnConstant.SignalTransferType.TCP
                            : NgnConstant.SignalTransferType.UDP;
                    RdsContext.getSettingService().setSignalTransferType(type);
                }
            });

        }else if (item.getItemId() == 25) {
            helper.setVisible(R.id.rl_sel_01, false);
            helper.setVisible(R.id.rl_select, false);
            helper.setVisible(R.id.ll_trans, true);
            helper.setText(R.id.tv_trans, item.getTitle());
            // This follows the same index contract as the transport row: 0 is the voice-call
            // stream and 1 is the music stream. The first selection is the position of
            // getAudioTrackType().getValue() in this list.
            List<String> data = new LinkedList<>(Arrays.asList("通话", "媒体"));
            ((NiceSpinner) helper.getView(R.id.transSpinner)).attachDataSource(data);
            NgnConstant.AudioTrackType type1 = RdsContext.getSettingService().globalConfig().getAudioTrackType();
            ((NiceSpinner) helper.getView(R.id.transSpinner)).setSelectedIndex(data.indexOf(type1.getValue()));
            ((NiceSpinner) helper.getView(R.id.transSpinner)).addOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 selects STREAM_VOICE_CALL, and any other position, for example 1,
                    // selects STREAM_MUSIC.
                    NgnConstant.AudioTrackType type = position == 0 ? NgnConstant.AudioTrackType.STREAM_VOICE_CALL
                            : NgnConstant.AudioTrackType.STREAM_MUSIC;
                    RdsContext.getSettingService().setAudiotrack(type);
                }
            });
        }else {
            helper.setVisible (R.id.rl_sel_01, true);
            helper.setVisible (R.id.rl_select, false);
            helper.setVisible (R.id.ll_trans, false);
            helper.setText (R.id.tv_select, item.getTitle ());
            // The hint is cleared so that a reused view shows no leftover text.
            helper.setText (R.id.tv_select_hint,"");
        }
    }
}
