/*
 * Bottom popup that lists a channel's members and offers actions for the selected one: voice call,
 * video call or opening a message thread. initPopupContent binds a ChannelMemberAdapter over the
 * member list passed to the constructor. It hides the message action when displayChatEntry is
 * false and the ll_ppt_contral action when displayVideoMonitorEntry is false. The tapped row is
 * tracked in selectedPos, and each action reads the member at that position from the adapter and
 * passes it to the call service or router. Speaker and data updates reach the adapter only after
 * the content has been initialised.
 */
package com.bravotro.module.standard.ui.ptt.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.ptt.adapter.ChannelMemberAdapter;
import com.bravotro.module.standard.widget.xpopup.core.BottomPopupView;

import java.util.List;

public class ChannelMemberDialog extends BottomPopupView implements View.OnClickListener {
    private View pptView;
    private RecyclerView recyclerView;
    private LinearLayout changeLayout;
    private LinearLayout pptBottomLayout;
    private LinearLayout callLayout;
    private LinearLayout messLayout;
    private LinearLayout videoLayout;
    private LinearLayout controlLayout;
    private Context context;
    private List<NgnUserEntity> members;

    /**
     * Starts at 0 to match the adapter's default selection, so the first member is selected before
     * any tap.
     */
    private int selectedPos=0;

    public ChannelMemberDialog(Context context, List<NgnUserEntity> channelBeans) {
        super(context);
        this.context = context;
        this.members = channelBeans;
    }

    @Override
    protected int getImplLayoutId() {
        int layoutId;
        // Same rule as ChannelDialog: a value of 20 selects the simple layout, and any other value
        // selects the standard one.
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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        pptBottomLayout = (LinearLayout) findViewById(R.id.ll_ppt_bottom);
        callLayout = (LinearLayout) findViewById(R.id.ll_ppt_call);
        messLayout = (LinearLayout) findViewById(R.id.ll_ppt_mess);
        videoLayout = (LinearLayout) findViewById(R.id.ll_ppt_video);
        controlLayout = (LinearLayout) findViewById(R.id.ll_ppt_contral);
        changeLayout = (LinearLayout) findViewById(R.id.ll_change);
        // Same layout as ChannelDialog, but here the member action bar is shown and the
        // channel-switch buttons are hidden.
        changeLayout.setVisibility(GONE);
        pptBottomLayout.setVisibility(VISIBLE);
        callLayout.setOnClickListener(this);
        messLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        pptView.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // No selection is set on the adapter here, because its default of row 0 already matches
        // selectedPos.
        memberAdapter = new ChannelMemberAdapter(R.layout.ptt_group_item,members);
        memberAdapter.setOnItemClickListener((adapter, view, position) -> {
            onMemberSelected(adapter,view,position);
        });
        if(!RdsContext.getEntryFactory().displayChatEntry()){
            messLayout.setVisibility(View.GONE);
        }
        if(!RdsContext.getEntryFactory().displayVideoMonitorEntry()){
            controlLayout.setVisibility(View.GONE);
        }
        memberAdapter.bindToRecyclerView(recyclerView);
    }

    /**
     * Redraws only the old and new rows. The old row is notified while selectedPos still holds it,
     * so the assignment must come after both notify calls.
     */
    private void onMemberSelected(BaseQuickAdapter adapter, View view, int position) {
        if(selectedPos!=position){
            memberAdapter.setSelectedUser(position);
            memberAdapter.notifyItemChanged(position);
            memberAdapter.notifyItemChanged(selectedPos);
            selectedPos=position;
        }
    }


    /**
     * Created in initPopupContent and null before that, which is why setCurrentSpeaker and
     * setNewData check it.
     */
    public ChannelMemberAdapter memberAdapter;//对讲人员适配器
    @Override
    public void onClick(View v) {
        // Both call actions check selectedPos against the size of members, then dial the member's
        // getPhorex value through the call service.
        if (v.getId() == R.id.ll_ppt_call) {
            //语音通话
            if(selectedPos<members.size()&&selectedPos>=0){
                if(memberAdapter.getItem(selectedPos)!=null){
                    RdsContext.getCallService().makeAudioCall(memberAdapter.getItem(selectedPos).getPhorex());
                }
            }
        } else if (v.getId() == R.id.ll_ppt_video) {
            //视频通话
            if(selectedPos<members.size()&&selectedPos>=0){
                if(memberAdapter.getItem(selectedPos)!=null){
                    RdsContext.getCallService().makeVideoCall(memberAdapter.getItem(selectedPos).getPhorex());
                }
            }
        } else if (v.getId() == R.id.ll_ppt_mess) {
            //消息
            if(selectedPos<members.size()&&selectedPos>=0){
                NgnUserEntity ngnUserEntity = memberAdapter.getItem(selectedPos);
                if(ngnUserEntity!=null){
                    // A member whose account matches the current user gets a toast instead.
                    // Otherwise a message is filled with the receiver's and the sender's id,
                    // account and head image and passed to the message detail screen.
                    if(!NgnStringUtils.equals(ngnUserEntity.getAccount(), RdsContext.getCurrentUser().getAccount())){
                        NgnChatMessage message = new NgnChatMessage();
                        message.setReceiver(ngnUserEntity.getId());
                        message.setReceiver_name(ngnUserEntity.getAccount());
                        message.setReceiver_headimg(ngnUserEntity.getHeadimg());
                        message.setSender(RdsContext.getCurrentUser().getId());
                        message.setSender_name(RdsContext.getCurrentUser().getAccount());
                        message.setSender_headimg(RdsContext.getCurrentUser().getHeadimg());
                        RouterManager.startMessageDetailActivity(context,message);
                    } else {
                        NgnToastUtil.show("不支持给自己发送消息");
                    }
                }
            }
        } else if(  v.getId() == R.id.ppt_view){
            dismiss();
        }
    }

    /**
     * An empty id clears the speaker marker; an id not in the current list leaves it unchanged.
     */
    public void setCurrentSpeaker(String id) {
        if (memberAdapter != null) {
            memberAdapter.setSpeakerUser(id);
        }
    }

    /**
     * The order matters: setNewData replaces the rows first, then notifyUserList rebuilds the
     * id-to-position map from the same list, so later speaker ids resolve to the new rows.
     */
    public void setNewData(List<NgnUserEntity> data) {
        if (memberAdapter != null) {
            memberAdapter.setNewData(data);
            memberAdapter.notifyUserList(data);
        }
    }
}
