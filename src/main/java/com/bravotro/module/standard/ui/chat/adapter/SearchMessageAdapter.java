/*
 * Lists messages found by a search and highlights each literal occurrence of the current keyword
 * in each row's summary. setChangeTextColor stores the keyword and rebinds every row. convert then
 * takes the text from getMessageSummary and passes it through matcherSearchText before display.
 * One-to-one and group rows both show the sender's name and the stored creation-time string, and
 * they differ only in which avatar URL they load.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMessageAdapter extends BaseQuickAdapter<NgnChatMessage, BaseViewHolder> {

    /**
     * Compared with the sender in convert to choose a branch.
     */
    private NgnUserEntity currentUser;

    public SearchMessageAdapter() {
        super(R.layout.chat_item_search_message_list,null);
        currentUser= RdsContext.getCurrentUser();
    }

    private String getMessageSummary(NgnChatMessage item) {
        // Concatenating with "" turns the spanned result into a plain String, so spans made here
        // do not survive; convert adds the highlight again.
        if (item.getContent_type()==UPLOAD_TYPE_TEXT){
            return ""+matcherSearchText(item.getContent(), keyword);
        }else if(item.getContent_type()==UPLOAD_TYPE_PICTURE){
            return ""+matcherSearchText(mContext.getResources().getString(R.string.chat_message_content_picture), keyword);
        }
        else if(item.getContent_type()==UPLOAD_TYPE_VIDEO){
            return ""+matcherSearchText(mContext.getResources().getString(R.string.chat_message_content_video), keyword);
        }else if(item.getContent_type()==UPLOAD_TYPE_AUDIO){
            return ""+matcherSearchText(mContext.getResources().getString(R.string.chat_message_content_audio), keyword);
        }else {
            return ""+matcherSearchText(mContext.getResources().getString(R.string.chat_message_content_other), keyword);
        }
    }

    public static final int UPLOAD_TYPE_TEXT = 0;//文本消息
    public static final int UPLOAD_TYPE_PICTURE = 1;//图片消息
    public static final int UPLOAD_TYPE_AUDIO = 2;//语音消息
    public static final int UPLOAD_TYPE_VIDEO = 3;//视频消息
    /**
     * No summary branch handles this type, so it falls through to the "other" string.
     */
    public static final int UPLOAD_TYPE_FILE = 4;//文件消息
    public static final int UPLOAD_TYPE_LOCATION = 5;//位置信息

    /**
     * Returns the text with a colored span over each literal match of the keyword. Example: "hello
     * world" with keyword "o" gets spans over [4,5) and [7,8).
     */
    public SpannableString matcherSearchText(String string, String regexText) {
        SpannableString spannableString = new SpannableString(string);
        // the search text is matched literally
        Pattern pattern = Pattern.compile(Pattern.quote(regexText));
        // The matcher runs over the spannable itself, so its indices line up with the span
        // positions.
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            // Each match gets its own span instance. Successive find calls resume after the
            // previous match, so the spans never overlap. EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at either edge unstyled.
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.customer_style_color_F00), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Shared by every row, and it applies only when rows are bound again.
     */
    private String keyword="";
    public void setChangeTextColor(String value){
        keyword=value;
        // Rebinds every row so that the highlighting follows the new keyword at once.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, NgnChatMessage item, int position) {
        if (item.isGroup()==false){
            helper
                    .setText(R.id.calltime,item.getCreatetime_str());
            ((TextView) helper.getView(R.id.user_number)).setText(matcherSearchText(getMessageSummary(item), keyword));
            // Both branches show the sender's name and avatar, whether or not the current user
            // sent the message.
            if (currentUser.getId().equals(item.getSender())){
                helper.setText(R.id.tv_name,item.getSender_name());
                // With an empty sender avatar no load is made, and the image view keeps whatever
                // it last showed.
                if (!StringUtils.isEmpty(item.getSender_headimg())) {
                    ImageLoader.loadImage(mContext,
                            ImageConfigImpl
                                    .builder()
                                    .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                                    .url(item.getSender_headimg())
                                    .errorPic(R.mipmap.ic_messgae_list_user_head)
                                    .placeholder(R.mipmap.ic_messgae_list_user_head)
                                    .isCenterCrop(true)
                                    .isFitCenter(true)
                                    .build());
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
                                    .isCenterCrop(true)
                                    .build());
                }
            }
        }else {
            // Group rows pair the sender's name with the receiver's avatar URL, and they load it
            // even when that URL is empty.
            helper
                    .setText(R.id.calltime,item.getCreatetime_str());
            ((TextView) helper.getView(R.id.user_number)).setText(matcherSearchText(getMessageSummary(item), keyword));
            helper.setText(R.id.tv_name,item.getSender_name());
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
