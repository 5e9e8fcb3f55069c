/*
 * Renders call-history rows: each NgnHistoryEvent becomes a name, a formatted start time, a type
 * label, a direction icon and a text color. convert drives each row, asking getTypeLabel for the
 * label, getIconRes for the icon and getStatusColor for the color. An icon result of 0 hides both
 * the icon and the label, so channel events and events with no matching status show only name and
 * time.
 */
package com.bravotro.module.standard.ui.contact.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.SimpleDateTime;

public class CallHistoryAdapter extends BaseQuickAdapter<NgnHistoryEvent, BaseViewHolder> {

    public CallHistoryAdapter() {
        super(R.layout.customer_item_message, null);
    }

    /**
     * Returns 0 for channel events, and for any status other than missed, incoming or outgoing;
     * convert reads 0 as no icon.
     */
    private int getIconRes(NgnHistoryEvent.EventType mediaType, NgnHistoryEvent.StatusType status) {
        int iconRes = 0;
        if (mediaType == NgnHistoryEvent.EventType.Channel) {
            return 0;
        } else if (status == NgnHistoryEvent.StatusType.Missed) {
            iconRes = R.mipmap.customer_icon_come_no;
        } else if (status == NgnHistoryEvent.StatusType.Incoming) {
            iconRes = R.mipmap.customer_icon_come_in;
        } else if (status == NgnHistoryEvent.StatusType.Outgoing) {
            iconRes = R.mipmap.customer_icon_come_out;
        }
        return iconRes;
    }

    /**
     * Missed non-channel events get the highlight color, while everything else, including missed
     * channel events, gets the default color. Returns a resolved color value rather than a
     * resource id.
     */
    private int getStatusColor(NgnHistoryEvent.EventType mediaType, NgnHistoryEvent.StatusType status) {
        if (status == NgnHistoryEvent.StatusType.Missed && mediaType != NgnHistoryEvent.EventType.Channel) {
            return mContext.getResources().getColor(R.color.customer_content_ff0);
        } else {
            return mContext.getResources().getColor(R.color.w_aar_contack);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, NgnHistoryEvent ngnHistoryEvent, int position) {
        holder.setText(R.id.tv_name, ngnHistoryEvent.getDisplayName()).setText(R.id.tv_time, SimpleDateTime.getStandardTime(ngnHistoryEvent.getStartTime()));
        // Type 1 overrides the media-based label with a fixed conference label.
        if (ngnHistoryEvent.getType() == 1) {
            holder.setText(R.id.tv_come_type, "广播会议");
        } else {
            holder.setText(R.id.tv_come_type, getTypeLabel(ngnHistoryEvent.getEventType()));
        }
        ImageView iv_type = holder.getView(R.id.iv_type);
        TextView tv_have_missed_times = holder.getView(R.id.tv_come_type);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_time = holder.getView(R.id.tv_time);
        int iconRes = getIconRes(ngnHistoryEvent.getEventType(), ngnHistoryEvent.getStatus());
        int colorRes = getStatusColor(ngnHistoryEvent.getEventType(), ngnHistoryEvent.getStatus());
        // The same color goes to the label, name and time, so the whole row reads in one color.
        tv_have_missed_times.setTextColor(colorRes);
        tv_name.setTextColor(colorRes);
        tv_time.setTextColor(colorRes);
        // Resource ids are positive, so 0 from getIconRes means no icon. The icon is made
        // INVISIBLE to keep its space, while the label is removed with GONE.
        if (iconRes > 0) {
            tv_have_missed_times.setVisibility(View.VISIBLE);
            iv_type.setVisibility(View.VISIBLE);
            iv_type.setImageResource(iconRes);
        } else {
            iv_type.setVisibility(View.INVISIBLE);
            tv_have_missed_times.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to NgnStringUtils.emptyValue() for any other event type, such as Channel.
     */
    private String getTypeLabel(NgnHistoryEvent.EventType event) {
        String typeLabel = NgnStringUtils.emptyValue();
        if (event == NgnHistoryEvent.EventType.Audio) {
            typeLabel = "语音通话";
        } else if (event == NgnHistoryEvent.EventType.Video) {
            typeLabel = "视频通话";
        } else if (event == NgnHistoryEvent.EventType.Monitor) {
            typeLabel = "视频查看";
        } else if (event == NgnHistoryEvent.EventType.MeetingAudio) {
            typeLabel = "语音会议";
        } else if (event == NgnHistoryEvent.EventType.MeetingVideo) {
            typeLabel = "视频会议";
        }
        return typeLabel;
    }

}
