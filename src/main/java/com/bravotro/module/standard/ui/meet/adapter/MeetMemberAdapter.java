/*
 * Shows meeting members with a state label and a status icon, and reports taps on the icon of
 * members not yet in the meeting. getUserState picks the label and its background together.
 * convert adds the name, appending (我) for the current user matched by phorex, and then the icon.
 */
package com.bravotro.module.standard.ui.meet.adapter;

import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.ui.call.stub.AbstractCallStub;

public class MeetMemberAdapter extends BaseQuickAdapter<NgnUserEntity, BaseViewHolder> {
    /**
     * Compared with the member's extension state; the other four strings are the labels shown for
     * joined, ringing, not joined and offline.
     */
    private String ringingState = "ringing";
    private String joinedState = "已入会";
    private String chasingState = "振铃中";
    private String notJoinedState = "未入会";
    private String offlineState = "离线";

    private AbstractCallStub.OnMemberHandlerListener memberListener;

    public MeetMemberAdapter() {
        super(R.layout.meet_member_item, null);
    }

    /**
     * Checks run in priority order and the first match wins: joined or self, then ringing
     * extension state, then extension status 0 as not joined, else offline. For example, a joined
     * member whose extension is still ringing shows joined.
     */
    public String getUserState(BaseViewHolder helper, NgnUserEntity entity) {
        //已入会或本人
        if (entity.isComein() || NgnStringUtils.equals(entity.getId(), RdsContext.getCurrentUser().getId())) {
            helper.setBackgroundRes(R.id.tv_meet_state, R.drawable.meet_statue_blue_bg_waar);

            return joinedState;
        }

        if (NgnStringUtils.equals(entity.getNow_extension_state(), ringingState)) {
            helper.setBackgroundRes(R.id.tv_meet_state, R.drawable.meet_statue_blue_bg_waar);
            return chasingState;
        }

        if (entity.getNow_extension_status() == 0) {
            helper.setBackgroundRes(R.id.tv_meet_state, R.drawable.meet_statue_gray_bg);
            return notJoinedState;
        }

        helper.setBackgroundRes(R.id.tv_meet_state, R.drawable.meet_statue_gray_bg);
        return offlineState;
    }

    /**
     * Must be set before any icon of a member outside the meeting is tapped, because the click
     * handler calls it directly.
     */
    public void setMeetMemberListener(AbstractCallStub.OnMemberHandlerListener listener) {
        this.memberListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final NgnUserEntity entity, int position) {
        helper.setText(R.id.tv_member_name,
                entity.getName() + (NgnStringUtils.equals(entity.getPhorex(),
                        RdsContext.getCurrentUser().getPhorex()) ? "(我)" : ""));

        String statueStr = getUserState(helper, entity);
        helper.setText(R.id.tv_meet_state, statueStr);

        // The icon shows only for extension status 0. Later checks overwrite earlier ones, so
        // not-in-meeting beats mute, and mute beats speaking: a muted, speaking member outside the
        // meeting gets the chase icon.
        if (entity.getNow_extension_status() == 0) {
            helper.setVisible(R.id.iv_meet_icon_statue, true);
            //是否发言
            if (entity.isSpeak()) {
                helper.setImageResource(R.id.iv_meet_icon_statue, R.mipmap.meet_icon_member_speaking);
            }

            if (!entity.isSpeak()) {
                helper.setImageResource(R.id.iv_meet_icon_statue, R.mipmap.meet_icon_member_unspeak);
            }

            //是否静音
            if (entity.isMute()) {
                helper.setImageResource(R.id.iv_meet_icon_statue, R.mipmap.meet_icon_mute_member);
            }

            //是否在会议中
            if (!entity.isComein()) {
                helper.setImageResource(R.id.iv_meet_icon_statue, R.mipmap.meet_icon_member_chase);
            }
        } else {
            helper.setVisible(R.id.iv_meet_icon_statue, false);
        }

        // Taps on members already in the meeting do nothing; for any other member the tap asks the
        // listener to chase that member.
        helper.getView(R.id.iv_meet_icon_statue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //追呼
                if (!entity.isComein()) {
                    memberListener.onChasing(entity);
                }
            }
        });

    }
}
