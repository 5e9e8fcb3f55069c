/*
 * Shows a chat conversation as a RecyclerView list, with one row layout per pair of message
 * direction and content kind. getItemViewType compares each message's sender with the current
 * user's id and maps content_type to one of ten view types. onCreateViewHolder inflates the
 * matching layout and holder, and convert hands binding to that holder. Holders fill in the
 * avatar, name, time and content, and pass image, video and file taps to an
 * ImageLongPressListener. Voice rows play through AudioLib and share playingPosition so that one
 * row animates at a time. Text rows share one copy popup that is built on first use, and
 * setSelectTextColor marks one message in the highlight colour.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.integration.ImageLongPressListener;
import com.bravotro.module.standard.integration.audio.AudioLib;
import com.bravotro.module.standard.utils.DensityUtils;
import com.bravotro.module.standard.utils.SimpleDateTime;
import com.bravotro.module.standard.utils.StringUtils;

/**
 * Rows come from the base adapter's data list. setLongPressListener must be called before any
 * image, video or file row is tapped, because those click handlers call the listener directly.
 */
public class MessageDetailAdapter extends BaseQuickAdapter<NgnChatMessage, BaseViewHolder> {
    /**
     * Gets image taps, video taps and file taps from every media and file row, each with the row
     * position and the message content.
     */
    private ImageLongPressListener longPressListener;


    /**
     * Distinct codes that getItemViewType returns and onCreateViewHolder matches. Outgoing codes
     * 20 to 24 and incoming codes 25 to 29 pair up by content kind: text, image, audio, video and
     * file.
     */
    private static final int TYPE_SEND_TXT = 20;
    private static final int TYPE_SEND_IMAGE = 21;
    private static final int TYPE_SEND_AUDIO = 22;
    private static final int TYPE_SEND_VIDEO = 23;
    private static final int TYPE_SEND_FILE = 24;
    private static final int TYPE_RECEIVER_TXT = 25;
    private static final int TYPE_RECEIVER_IMAGE = 26;
    private static final int TYPE_RECEIVER_AUDIO=27;
    private static final int TYPE_RECEIVER_VIDEO=28;
    private static final int TYPE_RECEIVER_FILE=29;
    /**
     * Read once in the constructor, and compared with each message's sender to choose the outgoing
     * or incoming layouts.
     */
    NgnUserEntity currentUser;

    /**
     * Adapter position of the voice row whose play animation should run, or -1 when nothing is
     * playing. Send and receive voice holders both read and write it, so starting one clip moves
     * the animation away from any other row.
     */
    int playingPosition = -1;
    /**
     * The last URL handed to AudioLib, after NgnHttpUtils.getHttpUtl has rebuilt it from the
     * message content.
     */
    String playingUrl = "";
    /**
     * The message picked in the search; its text shows in the marking colour.
     */
    NgnChatMessage selectMessage;

    /**
     * Passes no initial list to the base adapter, so rows appear only once data is supplied
     * through it.
     */
    public MessageDetailAdapter() {
        super(null);
        currentUser = RdsContext.getCurrentUser();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item skips the mapping and falls back to the base adapter's view type.
        NgnChatMessage message = getItem(position);
        if (null != message) {
            // Messages from the current user get send layouts and all others get receive layouts.
            // For example, a message with content_type 2 from the current user maps to
            // TYPE_SEND_AUDIO (22). Any content_type outside 1 to 4, such as 0, maps to the text
            // layout.
            if (message.getSender().equals(currentUser.getId())) {
                switch (message.getContent_type()) {
                    case 1:
                        return TYPE_SEND_IMAGE;
                    case 2:
                        return TYPE_SEND_AUDIO;
                    case 3:
                        return TYPE_SEND_VIDEO;
                    case 4:
                        return TYPE_SEND_FILE;
                    default:
                        return TYPE_SEND_TXT;
                }

            } else {
                switch (message.getContent_type()) {
                    case 1:
                        return TYPE_RECEIVER_IMAGE;
                    case 2:
                        return TYPE_RECEIVER_AUDIO;
                    case 3:
                        return TYPE_RECEIVER_VIDEO;
                    case 4:
                        return TYPE_RECEIVER_FILE;
                    default:
                        return TYPE_RECEIVER_TXT;
                }

            }
        }
        // Reached only when getItem returned null.
        return super.getItemViewType(position);
    }

    public void setLongPressListener(ImageLongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * Called by the base adapter for each bind. Only holders made in this class know how to bind a
     * message, so a holder from the base adapter's fallback gets no binding here.
     */
    @Override
    protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
        if (holder instanceof AbstractViewHolder) {
            ((AbstractViewHolder) holder).convert(holder, item, position);
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and inflater come from the parent on every create. Image loading, the copy popup
        // and the clipboard all use mContext later, so binding depends on at least one holder
        // having been created first.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Each view type from getItemViewType has its own layout and holder subclass. Any other
        // type goes to the base adapter.
        if (viewType == TYPE_SEND_TXT) {
            View view = mLayoutInflater.inflate(R.layout.chat_item_send_txt, parent, false);
            return new SendTxtHolder(view);
        } else if (viewType == TYPE_SEND_IMAGE) {
            View view = mLayoutInflater.inflate(R.layout.chat_item_send_img, parent, false);
            return new SendImgHolder(view);
        }else if(viewType==TYPE_SEND_AUDIO){
            View view = mLayoutInflater.inflate(R.layout.chat_item_send_voice, parent, false);
            return new SendAudioHolder(view);
        }else if(viewType==TYPE_SEND_FILE){
            View view = mLayoutInflater.inflate(R.layout.chat_item_send_file, parent, false);
            return new SendFileHolder(view);
        }else if(viewType==TYPE_SEND_VIDEO){
            View view = mLayoutInflater.inflate(R.layout.chat_item_send_video, parent, false);
            return new SendVideoHolder(view);
        }
        else if (viewType == TYPE_RECEIVER_TXT) {
            View view = mLayoutInflater.inflate(R.layout.chat_item_recevie_tet, parent, false);
            return new ReceiveTxtHolder(view);
        } else if (viewType == TYPE_RECEIVER_IMAGE) {
            View view = mLayoutInflater.inflate(R.layout.chat_item_receive_img, parent, false);
            return new ReceiveImgHolder(view);
        }else if(viewType==TYPE_RECEIVER_AUDIO){
            View view = mLayoutInflater.inflate(R.layout.chat_item_receive_voice, parent, false);
            return new ReceiveVoiceHolder(view);
        }else if(viewType==TYPE_RECEIVER_FILE){
            View view = mLayoutInflater.inflate(R.layout.chat_item_receive_file, parent, false);
            return new ReceiveFileHolder(view);
        }else if(viewType==TYPE_RECEIVER_VIDEO){
            View view = mLayoutInflater.inflate(R.layout.chat_item_receive_video, parent, false);
            return new ReceiveVideoHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    /**
     * Lets each row type carry its own binding logic. The holder passed to convert is the same
     * object, so holder.getView finds views inside this row.
     */
    private abstract class AbstractViewHolder extends BaseViewHolder {

        public AbstractViewHolder(View view) {
            super(view);
        }

        protected abstract void convert(BaseViewHolder holder, NgnChatMessage item, int position);
    }

    /**
     * Outgoing text row: shows the bubble text, highlights the selected message and offers copy on
     * long press.
     */
    public class SendTxtHolder extends AbstractViewHolder {

        public SendTxtHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            // A null item leaves the recycled row exactly as it was last bound.
            if (item !=null){
                // Circular avatar from the sender's image URL, with the default head image while
                // loading and on failure.
                ImageLoader.loadImage(mContext, ImageConfigImpl
                        .builder()
                        .imageView(holder.getView(R.id.jmui_avatar_iv))
                        .isFitCenter(true)
                        .placeholder(R.mipmap.ic_messgae_list_user_head)
                        .errorPic(R.mipmap.ic_messgae_list_user_head)
                        .url(item.getSender_headimg())
                        .isCircle(true)
                        .isCenterCrop(true)
                        .build());
                holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
                holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
                holder.setText(R.id.jmui_msg_content, item.getContent());
                // Recomputed on every bind, so a recycled row shows text_main unless its new item
                // equals selectMessage.
                holder.setTextColor(R.id.jmui_msg_content, mContext.getResources().getColor(item.equals(selectMessage) ? R.color.content_ff0 : R.color.text_main));
                // Set again on each bind so the listener captures the item now shown in this row,
                // not the one the recycled view held before.
                holder.getView(R.id.jmui_msg_content).setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {

                                // The popup is built on the first long press of any text row and
                                // then shared by all text rows.
                                if (popupView==null){
                                    initPopupWindow();
                                }

                                // Fills the shared two-element array with the pressed view's
                                // top-left screen coordinates.
                                view.getLocationOnScreen(popupLocation);

                                if (popupWindow != null && !popupWindow.isShowing()) {

                                    // Centres the popup over the pressed text and lifts it by
                                    // three quarters of its height, using integer division.
                                    // Example: left 100, width 300 and popupWidth 120 give x = 100
                                    // + 150 - 60 = 190. A popupHeight of 90 gives 90 / 4 * 3 = 66,
                                    // so y sits 66 px above the bubble's top.
                                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                                            popupLocation[0] + view.getWidth() / 2 - popupWidth / 2,
                                            popupLocation[1] - popupHeight / 4 * 3);
                                    // Bound again each time the popup opens, so Copy copies the
                                    // text of the row that was long-pressed.
                                    copyTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popupWindow.dismiss();
                                            copyToClipboard(item.getContent());
                                        }
                                    });
                                }
                                // Returning true consumes the long press, so no ordinary click
                                // follows it.
                                return true;
                            }
                        }
                );
            }
        }
    }

    /**
     * Outgoing image row: the message content is the picture URL, and tapping the picture reports
     * it to the listener.
     */
    public class SendImgHolder extends AbstractViewHolder {
        public SendImgHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            if (item !=null){
                // The avatar load is skipped when the sender's image URL is empty.
                if (!StringUtils.isEmpty(item.getSender_headimg())){
                    ImageLoader.loadImage(mContext, ImageConfigImpl
                            .builder()
                            .imageView(holder.getView(R.id.jmui_avatar_iv))
                            .isFitCenter(true)
                            .placeholder(R.mipmap.ic_messgae_list_user_head)
                            .errorPic(R.mipmap.ic_messgae_list_user_head)
                            .url(item.getSender_headimg())
                            .isCircle(true)
                            .isCenterCrop(true)
                            .build());
                }
                StringUtils.isEmpty(item.getContent());
                // Loads the message content as the picture, using the error image both as
                // placeholder and on failure.
                ImageLoader.loadImage(mContext, ImageConfigImpl
                        .builder()
                        .imageView(holder.getView(R.id.jmui_picture_iv))
                        .url(item.getContent())
                        .imageRadius(5)
                        .isFitCenter(true)
                        .placeholder(R.mipmap.error)
                        .errorPic(R.mipmap.error)
                        .isCircle(true)
                        .isCenterCrop(true)
                        .build());
                holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
                holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
                // Sends the tapped view, the bind-time position and the picture URL to the
                // listener.
                holder.getView(R.id.jmui_picture_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        longPressListener.ImagePress(view, position, item.getContent());
                    }
                });
            }
        }
    }

    /**
     * 发送音频
     */
    public class SendAudioHolder extends AbstractViewHolder {

        /**
         * Shows duration as bubble width and label, and toggles the play animation from
         * playingPosition.
         */
        public SendAudioHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            if (item !=null){
                ImageLoader.loadImage(mContext, ImageConfigImpl
                        .builder()
                        .imageView(holder.getView(R.id.jmui_avatar_iv))
                        .isFitCenter(true)
                        .placeholder(R.mipmap.ic_messgae_list_user_head)
                        .errorPic(R.mipmap.ic_messgae_list_user_head)
                        .url(item.getSender_headimg())
                        .isCircle(true)
                        .isCenterCrop(true)
                        .build());
                holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
                holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
                // A duration of zero or less leaves the width and label as the previous bind set
                // them.
                if (item.getDuration() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.voice_time).getLayoutParams();
                    // Width is 5 dp per second, capped at 200 dp. For example, 12 seconds gives 60
                    // dp, and 50 seconds would give 250 but is capped to 200. The cap applies from
                    // 40 seconds up.
                    layoutParams.width = DensityUtils.dip2px(mContext, item.getDuration() * 5 > 200 ? 200 : item.getDuration() * 5);
                    holder.getView(R.id.voice_time).setLayoutParams(layoutParams);
                    // The label reads, for example, 12'' for a 12-second clip.
                    holder.setText(R.id.voice_time, item.getDuration() + "''");
                }
                // Only the row whose position matches playingPosition switches to the animated
                // drawable. The animation is started only if it is not already running, so
                // rebinding does not restart it.
                if (position == playingPosition) {
                    holder.getView(R.id.id_recorder_anim).setBackgroundResource(R.mipmap.adj);
                    holder.getView(R.id.id_recorder_anim)
                            .setBackgroundResource(R.drawable.chat_voice_play_send);
                    AnimationDrawable animation = (AnimationDrawable) holder.getView(R.id.id_recorder_anim)
                            .getBackground();
                    if (animation != null && !animation.isRunning()) {
                        animation.start();
                    }
                } else {//停止播放，将动画设置为静止状态
                    // Any row that is not playing shows the static voice image.
                    holder.getView(R.id.id_recorder_anim).setBackgroundResource(R.mipmap.adj);
                }
                holder.getView(R.id.voice_group).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records this row as playing and redraws every row, so a row that was
                        // animating before drops back to its static image.
                        playingPosition = holder.getPosition();
                        notifyDataSetChanged();
                        // The content holds the audio path, which NgnHttpUtils.getHttpUtl rebuilds
                        // into the playback URL.
                        playingUrl = item.getContent();
                        //重新组装播放链接
                        playingUrl=NgnHttpUtils.getHttpUtl(playingUrl);
                        // When playback ends, the callback clears playingPosition, refreshes the
                        // row at its bind-time position, and sets the static image on this holder
                        // directly.
                        AudioLib.getInstance().playAudio(playingUrl, new AudioLib.d() {
                            @Override
                            public void onPlayComplete(boolean isComplete) {
                                playingPosition = -1;
                                notifyItemChanged(position);
                                holder.getView(R.id.id_recorder_anim).setBackgroundResource(R.mipmap.adj);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 视频
     */
    public class SendVideoHolder extends AbstractViewHolder {

        /**
         * Outgoing video row: tapping the thumbnail passes the content to the listener's video
         * handler.
         */
        public SendVideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            if (item !=null){
                if (!StringUtils.isEmpty(item.getSender_headimg())){
                    ImageLoader.loadImage(mContext, ImageConfigImpl
                            .builder()
                            .imageView(holder.getView(R.id.jmui_avatar_iv))
                            .isFitCenter(true)
                            .placeholder(R.mipmap.ic_messgae_list_user_head)
                            .errorPic(R.mipmap.ic_messgae_list_user_head)
                            .url(item.getSender_headimg())
                            .isCircle(true)
                            .isCenterCrop(true)
                            .build());
                }

                holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
                holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
                holder.getView(R.id.rl_videoThumb).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        longPressListener.VideoPress(view,position,item.getContent());
                    }
                });
            }
        }
    }
    /**
     * 文件
     */
    public class SendFileHolder extends AbstractViewHolder {

        /**
         * Outgoing file row: shows an inline preview for image files and a generic file box for
         * everything else, and routes taps by file suffix.
         */
        public SendFileHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            if (item !=null){
                if (!StringUtils.isEmpty(item.getSender_headimg())){
                    ImageLoader.loadImage(mContext, ImageConfigImpl
                            .builder()
                            .imageView(holder.getView(R.id.jmui_avatar_iv))
                            .isFitCenter(true)
                            .placeholder(R.mipmap.ic_messgae_list_user_head)
                            .errorPic(R.mipmap.ic_messgae_list_user_head)
                            .url(item.getSender_headimg())
                            .isCircle(true)
                            .isCenterCrop(true)
                            .build());
                }

                holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
                holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
                // A case-sensitive suffix test on the content decides the layout. For example,
                // "a.jpg" shows the preview and hides the file box, while "a.JPG" or "a.pdf" shows
                // the file box. The test does not look for a dot, so it matches any content ending
                // in these letters.
                if(item.getContent().endsWith("png")||item.getContent().endsWith("jpeg")||item.getContent().endsWith("jpg")||item.getContent().endsWith("gif")) {
                    holder.getView(R.id.send_file_iv).setVisibility(View.VISIBLE);
                    holder.getView(R.id.jmui_file).setVisibility(View.GONE);
                    ImageLoader.loadImage(mContext, ImageConfigImpl
                            .builder()
                            .imageView(holder.getView(R.id.send_fileiv_picture))
                            .url(item.getContent())
                            .isFitCenter(true)
                            .placeholder(R.mipmap.error)
                            .errorPic(R.mipmap.error)
                            .build());
                }else {
                    holder.getView(R.id.send_file_iv).setVisibility(View.GONE);
                    holder.getView(R.id.jmui_file).setVisibility(View.VISIBLE);
                }
                // Content ending in one of the listed video suffixes goes to VideoPress, and all
                // other content goes to FilePress. For example, "clip.mp4" opens as video and
                // "doc.pdf" opens as a file.
                holder.getView(R.id.jmui_file).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(item.getContent().endsWith("mp4")||item.getContent().endsWith("3gp")||item.getContent().endsWith("avi")||item.getContent().endsWith("wmv")||item.getContent().endsWith("mpeg")||item.getContent().endsWith("m4v")||
                                item.getContent().endsWith("mov")||item.getContent().endsWith("asf")||item.getContent().endsWith("flv")||item.getContent().endsWith("f4v")||
                                item.getContent().endsWith("rmvb")||item.getContent().endsWith("vob")){
                            longPressListener.VideoPress(view,position,item.getContent());
                        }else {
                            longPressListener.FilePress(view,position,item.getContent());
                        }
                    }
                });
                // Uses the same routing as the file box. This view is visible only for image
                // suffixes, and none of those end with a listed video suffix, so taps on a visible
                // preview go to FilePress.
                holder.getView(R.id.send_file_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(item.getContent().endsWith("mp4")||item.getContent().endsWith("3gp")||item.getContent().endsWith("avi")||item.getContent().endsWith("wmv")||item.getContent().endsWith("mpeg")||item.getContent().endsWith("m4v")||
                                item.getContent().endsWith("mov")||item.getContent().endsWith("asf")||item.getContent().endsWith("flv")||item.getContent().endsWith("f4v")||
                                item.getContent().endsWith("rmvb")||item.getContent().endsWith("vob")){
                            longPressListener.VideoPress(view,position, item.getContent());
                        }else {
                            longPressListener.FilePress(view,position, item.getContent());
                        }
                    }
                });
            }
        }
    }

    /**
     * 接收文本消息
     */
    public class ReceiveTxtHolder extends AbstractViewHolder {

        /**
         * Incoming text row: binds the same fields as the outgoing text row and shares the same
         * copy popup. Unlike the outgoing row, it has no null-item check.
         */
        public ReceiveTxtHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {

            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_avatar_iv))
                    .url(item.getSender_headimg())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                    .isCircle(true)
                    .isCenterCrop(true)
                    .build());
            holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
            holder.setText(R.id.jmui_msg_content, item.getContent());
            // Same rule as the outgoing text row: the highlight colour is used only when the item
            // equals selectMessage.
            holder.setTextColor(R.id.jmui_msg_content, mContext.getResources().getColor(item.equals(selectMessage) ? R.color.content_ff0 : R.color.text_main));
            holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            holder.getView(R.id.jmui_msg_content).setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // 添加复制功能

                            if (popupView==null){
                                initPopupWindow();
                            }

                            // Fills the shared location array that the popup position is computed
                            // from below.
                            view.getLocationOnScreen(popupLocation);

                            if (popupWindow != null && !popupWindow.isShowing()) {

                                // Same placement as the outgoing text row: centred horizontally
                                // and raised by popupHeight / 4 * 3 pixels.
                                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                                        popupLocation[0] + view.getWidth() / 2 - popupWidth / 2,
                                        popupLocation[1] - popupHeight / 4 * 3);
                                // Bound again on each show so Copy takes this row's text.
                                copyTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        popupWindow.dismiss();
                                        copyToClipboard(item.getContent());
                                    }
                                });
                            }
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * 接收图片消息
     */
    public class ReceiveImgHolder extends AbstractViewHolder {

        /**
         * Incoming image row. Its avatar is center-cropped but not made circular, and tapping the
         * picture reports the picture URL.
         */
        public ReceiveImgHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {
            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_avatar_iv))
                    .url(item.getSender_headimg())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                    .isCenterCrop(true)
                    .build());
            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_picture_iv))
                    .url(item.getContent())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.error)
                    .errorPic(R.mipmap.error)
                    .isCenterCrop(true)
                    .build());
            holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
            holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            holder.getView(R.id.jmui_picture_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    longPressListener.ImagePress(view,position,item.getContent());
                }
            });
        }
    }
    /**
     * 接收音频
     */
    public class ReceiveVoiceHolder extends AbstractViewHolder {

        /**
         * Incoming voice row: same width and label rule as the outgoing voice row, with the
         * receiver's drawables.
         */
        public ReceiveVoiceHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {

            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_avatar_iv))
                    .url(item.getSender_headimg())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                    .isCircle(true)
                    .isCenterCrop(true)
                    .build());
            holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
            // Same width rule as the outgoing voice row: 5 dp per second, capped at 200 dp, and
            // untouched when the duration is zero or less.
            if (item.getDuration() > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.voice_time).getLayoutParams();
                layoutParams.width = DensityUtils.dip2px(mContext, item.getDuration() * 5 > 200 ? 200 : item.getDuration() * 5);
                holder.getView(R.id.voice_time).setLayoutParams(layoutParams);
                holder.setText(R.id.voice_time, item.getDuration() + "''");
            }
            holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            // The receiver animation runs only on the row at playingPosition. Every other row
            // shows the receiver's static frame.
            if (position == playingPosition) {
                holder.getView(R.id.id_receiver_recorder_anim)
                        .setBackgroundResource(R.drawable.chat_voice_play_receiver);
                AnimationDrawable animation = (AnimationDrawable) holder.getView(R.id.id_receiver_recorder_anim)
                        .getBackground();
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            } else {//停止播放，将动画设置为静止状态
                holder.getView(R.id.id_receiver_recorder_anim).setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
            }
            holder.getView(R.id.voice_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks this row as playing, then redraws all rows before starting playback.
                    playingPosition = holder.getPosition();
                    notifyDataSetChanged();
                    playingUrl = item.getContent();
                    //重新组装播放链接
                    playingUrl=NgnHttpUtils.getHttpUtl(playingUrl);
                    // On completion, playingPosition is cleared and the row is refreshed. The
                    // static frame returns through that rebind, since this callback does not set
                    // the background itself.
                    AudioLib.getInstance().playAudio(playingUrl, new AudioLib.d() {
                        @Override
                        public void onPlayComplete(boolean isComplete) {
                            playingPosition = -1;
                            notifyItemChanged(position);
                        }
                    });
                }
            });
        }
    }

    /**
     * 接受文件消息
     */
    public class ReceiveFileHolder extends AbstractViewHolder {

        /**
         * Incoming file row: uses the same suffix rules as the outgoing file row, applied to the
         * receive-side views.
         */
        public ReceiveFileHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {

            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_avatar_iv))
                    .url(item.getSender_headimg())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                    .isCircle(true)
                    .isCenterCrop(true)
                    .build());

            holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
            holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            // Content ending in png, jpeg, jpg or gif shows the preview and hides the file box.
            // Any other content shows the file box.
            if(item.getContent().endsWith("png")||item.getContent().endsWith("jpeg")||item.getContent().endsWith("jpg")||item.getContent().endsWith("gif")) {
                holder.getView(R.id.file_image_iv).setVisibility(View.VISIBLE);
                holder.getView(R.id.jmui_receive_file).setVisibility(View.GONE);
                ImageLoader.loadImage(mContext, ImageConfigImpl
                        .builder()
                        .imageView(holder.getView(R.id.file_image_iv_picture))
                        .url(item.getContent())
                        .isFitCenter(true)
                        .placeholder(R.mipmap.error)
                        .errorPic(R.mipmap.error)
                        .build());
            }else {
                holder.getView(R.id.file_image_iv).setVisibility(View.GONE);
                holder.getView(R.id.jmui_receive_file).setVisibility(View.VISIBLE);
            }
            // Listed video suffixes open through VideoPress, and everything else through
            // FilePress.
            holder.getView(R.id.jmui_receive_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(item.getContent().endsWith("mp4")||item.getContent().endsWith("3gp")||item.getContent().endsWith("avi")||item.getContent().endsWith("wmv")||item.getContent().endsWith("mpeg")||item.getContent().endsWith("m4v")||
                            item.getContent().endsWith("mov")||item.getContent().endsWith("asf")||item.getContent().endsWith("flv")||item.getContent().endsWith("f4v")||
                            item.getContent().endsWith("rmvb")||item.getContent().endsWith("vob")){
                        longPressListener.VideoPress(view,position,item.getContent());
                    }else {
                        longPressListener.FilePress(view,position, item.getContent());
                    }
                }
            });
            // Shown only for image suffixes, so in practice its taps reach FilePress.
            holder.getView(R.id.file_image_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.getContent().endsWith("mp4")||item.getContent().endsWith("3gp")||item.getContent().endsWith("avi")||item.getContent().endsWith("wmv")||item.getContent().endsWith("mpeg")||item.getContent().endsWith("m4v")||
                            item.getContent().endsWith("mov")||item.getContent().endsWith("asf")||item.getContent().endsWith("flv")||item.getContent().endsWith("f4v")||
                            item.getContent().endsWith("rmvb")||item.getContent().endsWith("vob")){
                        longPressListener.VideoPress(view,position,item.getContent());
                    }else {
                        longPressListener.FilePress(view,position, item.getContent());
                    }
                }
            });
        }
    }
    /**
     * 接收视频消息
     */
    public class ReceiveVideoHolder extends AbstractViewHolder {

        /**
         * Incoming video row: tapping the thumbnail passes the content to VideoPress.
         */
        public ReceiveVideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void convert(BaseViewHolder holder, NgnChatMessage item, int position) {

            ImageLoader.loadImage(mContext, ImageConfigImpl
                    .builder()
                    .imageView(holder.getView(R.id.jmui_avatar_iv))
                    .url(item.getSender_headimg())
                    .isFitCenter(true)
                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                    .isCircle(true)
                    .isCenterCrop(true)
                    .build());
            holder.setText(R.id.jmui_display_name_tv, item.getSender_name());
            holder.setText(R.id.jmui_send_time_txt, SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            holder.getView(R.id.rl_videoThumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    longPressListener.VideoPress(view,position,item.getContent());
                }
            });
        }
    }

    /**
     * Copy-popup state shared by every text row. It stays null until initPopupWindow runs on the
     * first long press.
     */
    PopupWindow popupWindow;
    View popupView;
    TextView copyTextView;
    /**
     * The popup's natural size, measured once and used to centre it over the pressed text.
     */
    int popupWidth, popupHeight;
    /**
     * Reused on every long press for the pressed view's screen coordinates.
     */
    int[] popupLocation;

    /**
     * Builds the shared popup from mContext, so it can run only after a holder has been created.
     * It records the popup's measured size for later placement.
     */
    final void initPopupWindow() {
        popupView = LayoutInflater.from(mContext).inflate(R.layout.chat_pop_detail_copy, null, false);
        RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(myLayoutParams);
        copyTextView = (TextView) popupView.findViewById(R.id.tv_copy);
        // Adds 20 px of bottom padding before measuring, so popupHeight includes it.
        popupView.setPadding(0, 0, 0, 20);
        // Zero is MeasureSpec.UNSPECIFIED in both directions, so the view reports its natural
        // wrap-content size.
        popupView.measure(0, 0);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupLocation = new int[2];
        // A focusable popup takes input focus while it is showing.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWidth = popupView.getMeasuredWidth();
        popupHeight = popupView.getMeasuredHeight();
    }

    /**
     * Fetched from mContext on the first copy and kept for later copies.
     */
    ClipboardManager clipboardManager = null;

    /**
     * Null or empty text copies nothing and shows no toast. Otherwise the text becomes a
     * plain-text clip with no label, and a confirmation toast is shown.
     */
    final void copyToClipboard(String sText) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (!TextUtils.isEmpty(sText)) {
            ClipData clip = ClipData.newPlainText(null, sText);
            clipboardManager.setPrimaryClip(clip);
            NgnToastUtil.show("复制成功");
        }
    }

    /**
     * Stores the new selection and rebinds only the row at position. A previously selected row
     * returns to the normal colour the next time it is bound, since the colour is chosen by equals
     * against selectMessage.
     */
    public void setSelectTextColor(NgnChatMessage message, int position) {
        selectMessage = message;
        notifyItemChanged(position);
    }
}
