/*
 * Displays meetings as rows showing the name, an online/total member count and a status badge, and
 * updates a meeting's status in place by meetnum. MeetOff and MeetOn each search the adapter's
 * data for the first matching meetnum, change that entity and redraw every row.
 */
package com.bravotro.module.standard.ui.meet.adapter;

import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;

public class MeetGroupAdapter extends BaseQuickAdapter<NgnMeetEntity, BaseViewHolder> {
    public MeetGroupAdapter() {
        super(R.layout.meet_group_list_item, null);
    }

    /**
     * If no meeting matches, the changes go to a new unattached entity, and the refresh shows the
     * list as it was.
     */
    public void MeetOff(String meetNum) {
        NgnMeetEntity deleteEntity = new NgnMeetEntity();

        for (NgnMeetEntity meetEntity : mData) {
            if (NgnStringUtils.equals(meetEntity.getMeetnum(), meetNum)) {
                deleteEntity = meetEntity;
                break;
            }
        }
        deleteEntity.setOnlineMember(null);
        deleteEntity.setStatus(0);
        notifyDataSetChanged();
    }

    public void MeetOn(String meetNum) {
        NgnMeetEntity deleteEntity = new NgnMeetEntity();
        for (NgnMeetEntity meetEntity : mData) {
            if (NgnStringUtils.equals(meetEntity.getMeetnum(), meetNum)) {
                deleteEntity = meetEntity;
                break;
            }
        }
        deleteEntity.setStatus(1);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, NgnMeetEntity item, int position) {
        // With 2 members online out of 5 the count reads (2/5), and a null online list counts as
        // 0. Any status other than 0 shows the in-meeting text with the blue badge.
        helper.setText(R.id.tv_meet_name, item.getMeetname())
                .setText(R.id.tv_meet_member,
                        "(" + (item.getOnlineMember() == null ? 0 : item.getOnlineMember().size()) + "/"
                                + item.getMembers().size() + ")")
                .setText(R.id.tv_meet_state, item.getStatus() == 0 ? "未开始" : "会议中")
                .setBackgroundRes(R.id.tv_meet_state,
                        item.getStatus() == 0 ? R.drawable.meet_statue_gray_bg : R.drawable.meet_statue_blue_bg_waar);
    }
}
