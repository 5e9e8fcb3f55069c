/*
 * Bottom popup that lets the user pick a push-to-talk channel and confirm the switch.
 * initPopupContent builds a ChannelListAdapter over the channel list passed to the constructor and
 * checks the row at the initial position. Tapping a row moves the check mark and updates
 * selectedChannel. Only the confirm button passes the clamped choice to the SwitchChannelListener,
 * as an NgnSwitchPttBean carrying the channel and its position. Before initPopupContent runs, the
 * update methods leave the adapter alone, although setCurrentChannelPos still records the
 * position.
 */
package com.bravotro.module.standard.ui.ptt.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.NgnSwitchPttBean;
import com.bravotro.module.standard.listener.SwitchChannelListener;
import com.bravotro.module.standard.ui.ptt.adapter.ChannelListAdapter;
import com.bravotro.module.standard.widget.xpopup.core.BottomPopupView;

import java.util.List;

public class ChannelDialog extends BottomPopupView implements View.OnClickListener {
    private View pptView;

    private RecyclerView recyclerView;
    private Button cancelButton;
    private Button admitButton;
    public ChannelListAdapter channelAdapter;
    private SwitchChannelListener switchChannelListener;
    private View contentView;

    LinearLayout changeLayout;
    LinearLayout pptBottomLayout;

    private int initialChannel = -1;
    /**
     * Row position chosen by the user; -1 means nothing is chosen, and the confirm button rejects
     * that value with a toast.
     */
    private int selectedChannel;
    private Context context;
    private List<NgnChannelInfo> channels;

    public ChannelDialog(Context context, List<NgnChannelInfo> channelBeans,int initialCheck) {
        super(context);
        this.context = context;
        this.channels = channelBeans;
        this.selectedChannel = initialCheck;
        this.initialChannel = initialCheck;
    }

    @Override
    protected int getImplLayoutId() {
        int layoutId;
        // The layout depends only on IMSmanager.ACTION_CONTACT_MARGEN: a value of 20 selects the
        // simple layout, and any other value selects the standard one.
        if (IMSmanager.ACTION_CONTACT_MARGEN == 20){
            layoutId =  R.layout.simple_ptt_layout_dialog;
        }else {
            layoutId =  R.layout.ptt_layout_dialog;
        }
        return layoutId;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        pptView = findViewById(R.id.ppt_view);
        pptView.setOnClickListener(this);

        contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(),null);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        changeLayout = (LinearLayout) findViewById(R.id.ll_change);
        pptBottomLayout = (LinearLayout) findViewById(R.id.ll_ppt_bottom);
        cancelButton = (Button)findViewById(R.id.btn_cancle);
        admitButton = (Button)findViewById(R.id.btn_admit);
        // ChannelMemberDialog uses the same layout; here the channel-switch button row is shown
        // and the member action bar is hidden.
        changeLayout.setVisibility(VISIBLE);
        pptBottomLayout.setVisibility(GONE);
        cancelButton.setOnClickListener(this);
        admitButton.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        channelAdapter = new ChannelListAdapter(R.layout.ptt_group_item,channels);
        // Set before binding, so the first draw already checks the initial row.
        channelAdapter.setCurrentChannel(selectedChannel);
        channelAdapter.setOnItemClickListener((adapter, view, position) -> {
            onChannelSelected(adapter,view,position);
        });
        channelAdapter.bindToRecyclerView(recyclerView);
    }

    /**
     * Tapping the already checked row does nothing. Any other row redraws the whole list, because
     * the previously checked row must also lose its mark.
     */
    private void onChannelSelected(BaseQuickAdapter adapter, View view, int position) {
        if(position!=selectedChannel){
            channelAdapter.setCurrentChannel(position);
            channelAdapter.notifyDataSetChanged();
            selectedChannel=position;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_admit) {
            if (selectedChannel == -1) {//未选择过对讲组
                NgnToastUtil.showCenter("请选择对讲组");
                return;
            }
            // With no channels there is nothing to switch to, so the popup just closes.
            if (channels == null || channels.isEmpty()) {
                dismiss();
                return;
            }
            // Clamps the choice into the list's range. For example, with 3 channels a position of
            // 5 becomes 2. Any negative value ends at 0, although -1 has already been rejected
            // above.
            if (selectedChannel > channels.size() - 1) {
                selectedChannel = channels.size() - 1;
            }
            if (selectedChannel <= 0) {
                selectedChannel = 0;
            }
            // The listener is called only when the chosen entry is non-null and a listener is set;
            // the popup closes in every case.
            if( channels != null &&   channels.get(selectedChannel) != null){
                if (switchChannelListener != null) {
                    switchChannelListener.switchChannel(new NgnSwitchPttBean(channels.get(selectedChannel), selectedChannel));
                }
            }
            dismiss();
        }else if( id == R.id.btn_cancle || id == R.id.ppt_view){
            dismiss();
        }
    }


    /**
     * Also resets the user's choice to pos, so a confirm without a further tap switches to that
     * channel.
     */
    public void setCurrentChannelPos(int pos) {
        if (channelAdapter != null) {
            channelAdapter.setCurrentChannel(pos);
            channelAdapter.notifyDataSetChanged();
        }
        selectedChannel = pos;
        initialChannel = pos;
    }

    public void setHungUpGroupId(String id){
        if (channelAdapter != null) {
            channelAdapter.setHungUpGroupId(id);
        }
    }

    /**
     * If called before initPopupContent, the adapter is still null and the data is dropped.
     */
    public void setNewData(List<NgnChannelInfo> channelBeans) {
        if (channelAdapter != null) {
            channelAdapter.setNewData(channelBeans);
        }
    }

    public void setSwitchChannelListener(SwitchChannelListener switchChannelListener) {
        this.switchChannelListener = switchChannelListener;
    }
}
