/*
 * Shows the conversation list. convert sends each message to a group binder or a single-chat
 * binder, and both fill a summary, a friendly time, an unread marker, a name and an avatar. A long
 * press on a row builds a popup through showPopup, centers it over the pressed view and wires its
 * two actions to the OnMessageDeleteListener with that row's position. The popup, its measured
 * size, its two action views and the location buffer are instance fields shared by every row, and
 * they are replaced on each long press that reaches showPopup.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.SimpleDateTime;
import com.bravotro.module.standard.utils.StringUtils;

/**
 * Group and one-to-one conversations share a single row layout, and isGroup decides which fields
 * fill it.
 */
public class MessageListAdapter extends BaseQuickAdapter<NgnChatMessage, BaseViewHolder> {

    /**
     * Compared with each message's sender to decide whether a one-to-one row shows the receiver or
     * the sender.
     */
    private NgnUserEntity currentUser;

    public MessageListAdapter() {
        super(R.layout.chat_item_single_message_list,null);
        // Must be non-null before a single-chat row binds, because bindSingleMessage calls getId
        // on it.
        currentUser= RdsContext.getCurrentUser();
    }

    /**
     * Shows the other party of a one-to-one chat. For example, with current user id "A", a message
     * sent by "A" to Bob shows Bob's name and avatar, while a message from Bob to "A" shows Bob as
     * the sender.
     */
    private void bindSingleMessage(BaseViewHolder helper, NgnChatMessage item, int position) {
        // The unread dot is visible only while hasRead is false.
        helper
                .setText(R.id.user_number, getMessageSummary(item))
                .setText(R.id.calltime,SimpleDateTime.getFriendlyTime(item.getCreatetime()))
                .setVisible(R.id.new_message,!item.hasRead());
        if (currentUser.getId().equals(item.getSender())){
            helper.setText(R.id.tv_name,item.getReceiver_name());
            // With an empty avatar URL the default image is set directly, which also replaces any
            // image a recycled row still shows.
            if (!StringUtils.isEmpty(item.getReceiver_headimg())) {
                ImageLoader.loadImage(mContext,
                        ImageConfigImpl
                                .builder()
                                .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                                .url(item.getReceiver_headimg())
                                .errorPic(R.mipmap.ic_messgae_list_user_head)
                                .placeholder(R.mipmap.ic_messgae_list_user_head)
                                .isCircle(true)
                                .isCenterCrop(true)
                                .isFitCenter(true)
                                .build());
            } else {
                ((ImageView) helper.getView(R.id.iv_userhead)).setImageResource(R.mipmap.ic_messgae_list_user_head);
            }
        }else {
            helper.setText(R.id.tv_name,item.getSender_name());
            if (!StringUtils.isEmpty(item.getSender_headimg())) {
                ImageLoader.loadImage(mContext,
                        ImageConfigImpl
                                .builder()
                                .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                                .url(item.getSender_headimg())
                                .errorPic(R.mipmap.ic_messgae_list_user_head)
                                .isFitCenter(true)
                                .placeholder(R.mipmap.ic_messgae_list_user_head)
                                .isCircle(true)
                                .isCenterCrop(true)
                                .build());
            } else {
                ((ImageView) helper.getView(R.id.iv_userhead)).setImageResource(R.mipmap.ic_messgae_list_user_head);
            }
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, NgnChatMessage item, int position) {
        if (item.isGroup()==true){
            bindGroupMessage(helper,item,position);
        }else {
            bindSingleMessage(helper,item,position);
        }

        // A new listener is set on each bind and captures the position this row was bound with;
        // that position is what the delete callbacks receive.
        helper.getView(R.id.rl_group).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // showPopup runs only for a ViewGroup. For any other view the window and buffer
                // left by an earlier long press are reused, and on the first press they are still
                // null.
                if (v instanceof ViewGroup) {
                    showPopup((ViewGroup) v);
                }
                // Fills the buffer with the pressed view's top-left corner in screen coordinates.
                v.getLocationOnScreen(location);
                if (popupWindow!= null && !popupWindow.isShowing()) {
                    // Example: with the view at (100, 500), a view width of 600 and a popup of 200
                    // by 80, x = 100 + 300 - 100 = 300 and y = 500 - 40 = 460. The popup is
                    // centered horizontally on the row, and its vertical middle sits on the row's
                    // top edge.
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                            location[0] + v.getWidth() / 2 - popupWidth / 2,
                            location[1] - popupHeight / 2);
                    // The action listeners are attached only when the popup is actually shown, so
                    // they always carry the position of the row just pressed.
                    deleteGroupView.setOnClickListener(clickedView->onDeleteGroup(position,clickedView));
                    deleteRecordView.setOnClickListener(clickedView->onDeleteRecord(position,clickedView));
                }

                // Returning true consumes the long press, so no ordinary click is also delivered
                // for it.
                return true;
            }
            //删除群组
            private void onDeleteGroup(int position, View v) {
                // The popup is dismissed before the callback runs. Without a registered listener
                // the action only closes the popup, and the listener decides what the position
                // means.
                popupWindow.dismiss();
                if (deleteListener!=null){
                    deleteListener.deleteDialog(position);
                }
            }
            //删除聊天记录
            private void onDeleteRecord(int position,View v) {
                // Same order as the group action: dismiss first, then pass the position to
                // deleteRecord if a listener is set.
                popupWindow.dismiss();
                if (deleteListener!=null){
                    deleteListener.deleteRecord(position);
                }
            }
        });
    }

    /**
     * A new window replaces this one on each long press that reaches showPopup.
     */
    private PopupWindow popupWindow;
    /**
     * The content's natural size, measured in showPopup and used to center the popup.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Two-element screen-position buffer, allocated anew in showPopup.
     */
    private int[] location;
    private TextView deleteGroupView;
    private TextView deleteRecordView;

    /**
     * Inflates the content view only once and reuses it, but creates a new PopupWindow each time.
     * It measures the content with UNSPECIFIED specs so that popupWidth and popupHeight hold its
     * natural size for the centering math.
     */
    private void showPopup(ViewGroup holder) {
        if (popupView == null) {
            // The row serves only as the parent for resolving layout parameters; attachToRoot is
            // false, so the popup content is never added to the row.
            popupView = LayoutInflater.from(mContext).inflate(R.layout.chat_pop_group, holder, false);
        }
        popupView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        deleteGroupView = popupView.findViewById(R.id.tv_detele_group);
        deleteRecordView = popupView.findViewById(R.id.tv_detele_recond);
        // The 20-pixel bottom padding is set before measuring, so it is counted in popupHeight.
        popupView.setPadding(0, 0, 0, 20);
        // Measuring must happen before getMeasuredWidth and getMeasuredHeight are read below, or
        // both would report stale or zero sizes.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        location = new int[2];
        // A focusable popup takes input focus while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWidth = popupView.getMeasuredWidth();
        popupHeight = popupView.getMeasuredHeight();
    }

    /**
     * Group rows use the receiver fields for the name and avatar, whoever sent the message.
     */
    private void bindGroupMessage(BaseViewHolder helper, NgnChatMessage item, int position) {
        helper
                .setText(R.id.user_number, getMessageSummary(item))
                .setText(R.id.calltime,SimpleDateTime.getFriendlyTime(item.getCreatetime()))
                .setVisible(R.id.new_message,!item.hasRead());

         helper.setText(R.id.tv_name,item.getReceiver_name());
            // Unlike single rows, the image load runs even for an empty URL and relies on the
            // group error and placeholder images.
            ImageLoader.loadImage(mContext,
                    ImageConfigImpl
                            .builder()
                            .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                            .url(item.getReceiver_headimg())
                            .errorPic(R.mipmap.ic_messgae_list_group_head)
                            .placeholder(R.mipmap.ic_messgae_list_group_head)
                            .isCircle(true)
                            .isCenterCrop(true)
                            .isFitCenter(true)
                            .build());
    }

    // content type: 0 text, 1 picture, 2 audio, 3 video
    private String getMessageSummary(NgnChatMessage item) {
        // A text message with null or empty content shows a fixed placeholder string instead of a
        // blank line.
        if (item.getContent_type()==0){
            return NgnStringUtils.isNullOrEmpty(item.getContent())?"暂无消息":item.getContent();
        }else if(item.getContent_type()==1){
            return mContext.getResources().getString(R.string.chat_message_content_picture);
        }
        else if(item.getContent_type()==2){
            return mContext.getResources().getString(R.string.chat_message_content_audio);
        }else if(item.getContent_type()==3){
            return mContext.getResources().getString(R.string.chat_message_content_video);
        }else {
            // Any type other than 0 to 3 falls through to the generic "other" string.
            return mContext.getResources().getString(R.string.chat_message_content_other);
        }
    }

    /**
     * Optional. While it is null, both popup actions only dismiss the popup.
     */
    private OnMessageDeleteListener deleteListener;

    public void setOnMessageDeleteListener(OnMessageDeleteListener dataCallBack){
        this.deleteListener=dataCallBack;
    }

    /**
     * Both callbacks receive the adapter position that the long-pressed row was bound with.
     */
    public interface OnMessageDeleteListener {
        //删除群组
        void deleteDialog(int position);
        //删除聊天记录
        void deleteRecord(int position);
    }

     /**
      * Inflated lazily on the first long press and reused by every later popup.
      */
     View popupView;
}
