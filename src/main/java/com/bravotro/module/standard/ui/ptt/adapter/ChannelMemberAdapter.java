/*
 * Lists channel members with a name, a presence label and a check mark, and marks whoever is
 * speaking. A map from user id to list position lets setSpeakerUser turn an id into the row index
 * that convert compares against. That map is rebuilt only in the constructor and in
 * notifyUserList, so it has to be rebuilt whenever the rows are replaced, or speaker ids resolve
 * to old positions.
 */
package com.bravotro.module.standard.ui.ptt.adapter;

import android.util.ArrayMap;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ChannelMemberAdapter extends BaseQuickAdapter<NgnUserEntity, BaseViewHolder> {


    /**
     * Keyed by user id. With duplicate ids the later index overwrites the earlier one; null data
     * leaves the map empty, with an initial capacity of 5.
     */
    private Map<String,Integer> userIndexMap;

    public ChannelMemberAdapter(int layoutResId, List<NgnUserEntity> data) {
        super(layoutResId, data);
        userIndexMap = new ArrayMap<>(data == null ? 5 : data.size());
        for (int i = 0;data != null && i<data.size();i++){
            userIndexMap.put(data.get(i).getId(),i);
        }
    }


    /**
     * Rebuilds only the id-to-position map and does not touch the rows;
     * ChannelMemberDialog.setNewData replaces the rows first and then calls this.
     */
    public void notifyUserList(List<NgnUserEntity> data){
        userIndexMap = new ArrayMap<>(data == null ? 5 : data.size());
        userIndexMap.clear();
        for (int i = 0;data != null && i<data.size();i++){
            userIndexMap.put(data.get(i).getId(),i);
        }
    }

    private
    int speakerPos=-1;
    private
    int selectedPos=0;
    public void setSelectedUser(int pos){
        this.selectedPos =pos;
    }

    /**
     * An empty id clears the speaker and redraws every row. An id missing from the map keeps the
     * previous speaker and triggers no redraw.
     */
    public void setSpeakerUser(String id){
        if(StringUtils.isEmpty(id)){
            speakerPos=-1;
            notifyDataSetChanged();
            return;
        }
        if(userIndexMap.containsKey(id)){
            speakerPos= userIndexMap.get(id);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NgnUserEntity item,int position) {
        helper.setText(R.id.tv_name, item.getName());
        // With status 0 and a connected channel session, the label depends on getChannel_online.
        // With status 0 and no connected session it shows online, and any nonzero status shows
        // offline.
        if (item.getNow_extension_status() == 0) {
            if (RdsContext.getChannelService().getChannelAvSession()!=null&&
            RdsContext.getChannelService().getChannelAvSession().isConnected()) {
                if (item.getChannel_online()) {
                    helper.setText(R.id.tv_type, "列席");
                } else {
                    helper.setText(R.id.tv_type, "缺席");
                }
            }else {
                helper.setText(R.id.tv_type, "在线");
            }
        } else {
            helper.setText(R.id.tv_type, "离线");
        }
        // The speaking label replaces whatever presence label was set above.
        if (speakerPos == position) {
            helper.setText(R.id.tv_type, "讲话中");
        }
        
        if(position==selectedPos){
            helper.setBackgroundRes(R.id.iv_check, R.mipmap.ptt_icon_checked);
        }else {
            helper.setBackgroundRes(R.id.iv_check, R.mipmap.ptt_icon_check);
        }
    }


}
