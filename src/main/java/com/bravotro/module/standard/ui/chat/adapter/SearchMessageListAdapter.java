/*
 * Shows conversation-level search results in the same row layout as the conversation list,
 * highlighting the keyword in the displayed name rather than in the summary. setChangeTextColor
 * stores the keyword and rebinds all rows. convert branches on getIs_group and fills the summary,
 * the unread marker and a friendly time. It then passes the chosen name through matcherSearchText.
 * One-to-one rows name the other party relative to the current user, and group rows use the
 * receiver fields.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.ImageView;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMessageListAdapter extends BaseQuickAdapter<NgnChatMessage, BaseViewHolder> {

    /**
     * Compared with the sender to choose which party a one-to-one row shows.
     */
    private NgnUserEntity currentUser;

    public SearchMessageListAdapter() {
        super(R.layout.chat_item_single_message_list,null);
        currentUser= RdsContext.getCurrentUser();
    }

    // content type: 0 text, 1 picture, 2 audio, 3 video
    private String getMessageSummary(NgnChatMessage item) {
        if (item.getContent_type()==0){
            // A text message with null or empty content shows a fixed placeholder string.
            return NgnStringUtils.isNullOrEmpty(item.getContent())?"暂无消息":item.getContent();
        }else if(item.getContent_type()==1){
            return mContext.getResources().getString(R.string.chat_message_content_picture);
        }
        else if(item.getContent_type()==2){
            return mContext.getResources().getString(R.string.chat_message_content_audio);
        }else if(item.getContent_type()==3){
            return mContext.getResources().getString(R.string.chat_message_content_video);
        }else {
            // Any type other than 0 to 3 uses the generic "other" string.
            return mContext.getResources().getString(R.string.chat_message_content_other);
        }
    }

    /**
     * Wraps the text and adds one colored span per literal match of the keyword. Quoting makes a
     * keyword such as "a.b" match only "a.b", not "axb".
     */
    public SpannableString matcherSearchText(String string, String regexText) {
        SpannableString spannableString = new SpannableString(string);
        // the search text is matched literally
        Pattern pattern = Pattern.compile(Pattern.quote(regexText));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.customer_style_color_F00), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Shared by every row and read on each bind.
     */
    private String keyword="";
    public void setChangeTextColor(String value){
        keyword=value;
        // Rebinds every row so that the names are highlighted again with the new keyword.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, NgnChatMessage item, int position) {
        // Only 0 counts as a one-to-one chat; any other value takes the group branch.
        if (item.getIs_group()==0){
            helper
                    .setText(R.id.user_number, getMessageSummary(item))
                    .setVisible(R.id.new_message,!item.hasRead());
            // A creation time of 0 counts as no time. The text is blanked so that a reused row
            // does not keep a stale time.
            if (item.getCreatetime()!=0){
                helper.setText(R.id.calltime,SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            }else {
                helper.setText(R.id.calltime,"");
            }
            // The other party is shown. For example, if the current user sent the message to "Li
            // Wei", the receiver's name is shown, and keyword "Li" highlights [0,2).
            if (currentUser.getId().equals(item.getSender())){
                helper.setText(R.id.tv_name,matcherSearchText(item.getReceiver_name(),keyword));
                // With an empty receiver avatar no load is made, and the image view keeps its
                // previous content.
                if (!StringUtils.isEmpty(item.getReceiver_headimg())) {
                    ImageLoader.loadImage(mContext,
                            ImageConfigImpl
                                    .builder()
                                    .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                                    .url(item.getReceiver_headimg())
                                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                                    .isCenterCrop(true)
                                    .isFitCenter(true)
                                    .build());
                }
            }else {
                // When someone else sent the message, that sender's name is highlighted and shown
                // instead.
                helper.setText(R.id.tv_name,matcherSearchText(item.getSender_name(),keyword));
                if (!StringUtils.isEmpty(item.getSender_headimg())) {
                    ImageLoader.loadImage(mContext,
                            ImageConfigImpl
                                    .builder()
                                    .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                                    .url(item.getSender_headimg())
                                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                                    .isFitCenter(true)
                                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                                    .isCenterCrop(true)
                                    .build());
                }
            }
        }else {
            helper
                    .setText(R.id.user_number, getMessageSummary(item))
                    .setVisible(R.id.new_message,false);
            if (item.getCreatetime()!=0){
                helper.setText(R.id.calltime,SimpleDateTime.getFriendlyTime(item.getCreatetime()));
            }else {
                helper.setText(R.id.calltime,"");
            }
            // Group rows take the name from the receiver fields and highlight it the same way.
            helper.setText(R.id.tv_name,matcherSearchText(item.getReceiver_name(),keyword));
            // The load runs even for an empty URL and falls back to the user head image.
            ImageLoader.loadImage(mContext,
                    ImageConfigImpl
                            .builder()
                            .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                            .url(item.getReceiver_headimg())
                            .errorPic(R.mipmap.ic_messgae_list_user_head)
                            .placeholder(R.mipmap.ic_messgae_list_user_head)
                            .isCenterCrop(true)
                            .isFitCenter(true)
                            .build());
        }
    }

}
