/*
 * Renders push-to-talk channels as list rows. Each row shows the channel name, a status label
 * worked out from the channel's in-user count and group type, and a check mark when its position
 * equals the stored current channel. setCurrentChannel only records the position, so callers must
 * trigger the redraw themselves. setHungUpGroupId zeroes the matching channel's user count and
 * redraws only that row.
 */
package com.bravotro.module.standard.ui.ptt.adapter;

import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.StringUtils;

import java.util.List;

public class ChannelListAdapter extends BaseQuickAdapter<NgnChannelInfo, BaseViewHolder> {
    private
    int currentChannel=-1;
    public int getCurrentChannelPos(){
        return currentChannel;
    }

    /**
     * Only the first channel with a matching id is zeroed, which makes convert show the zero-user
     * label. An empty id or an empty list is ignored.
     */
    public void setHungUpGroupId(String id){
        if(StringUtils.isEmpty(id)){
            return;
        }
        if(getData().size()==0){
            return;
        }
        for (int i=0;i<getData().size();
        i++){
            if(StringUtils.equals(getData().get(i).getChannel_id(),id)){
                getData().get(i).setIn_user_num(0);
                notifyItemChanged(i);
                break;
            }
        }

    }
    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    public ChannelListAdapter(int layoutResId, List<NgnChannelInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NgnChannelInfo item,int position) {
        helper.setText(R.id.tv_name, item.getChannel_name());
        // A zero user count takes priority over the group type; group type 2 replaces the idle
        // label only when users are present.
        if (item.getIn_user_num()==0) {
            helper.setText(R.id.tv_type,"未开启");
        }else {
            helper.setText(R.id.tv_type, "空闲");
            if (item.getGroupType()==2){
                helper.setText(R.id.tv_type, "讲话中");
            }
        }

        if(position==currentChannel){
            helper.setBackgroundRes(R.id.iv_check, R.mipmap.ptt_icon_checked);
        }else {
            helper.setBackgroundRes(R.id.iv_check, R.mipmap.ptt_icon_check);
        }
    }
}
