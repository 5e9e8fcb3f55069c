/*
 * Renders chat group members as list rows, each bound by convert in one of two ways. A row whose
 * id is the marker value gets a cleared name, no status background and a group fallback image. Any
 * other row shows the username and is looked up in the contact service, which sets the avatar
 * background and name color from the contact's extension status. Both paths then load the avatar
 * URL through ImageLoader, and each path uses its own error and placeholder image.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.widget.ImageView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;

/**
 * Binds one group member per row. An id of "-1" marks a row that is not a contact: it gets the
 * group placeholder image, its name is cleared and its status background is removed.
 */
public class GroupMemberAdapter extends BaseQuickAdapter<ChatGroupMember, BaseViewHolder> {

    private NgnUserEntity currentUser;

    public GroupMemberAdapter() {
        // Passes null as the initial data, so rows come only from data supplied to the base
        // adapter later.
        super(R.layout.chat_item_group_member,null);
        // Read once here and kept for the adapter's lifetime.
        currentUser= RdsContext.getCurrentUser();
    }


    @Override
    protected void convert(BaseViewHolder helper, ChatGroupMember item, int position) {
        // The id must be non-null, since equals is called on it rather than on the literal.
        if (item.getId().equals("-1")){
            // The name is cleared explicitly because a reused row view may still hold a member
            // name from an earlier bind.
            helper.setText(R.id.tv_name,"");
            // Resource id 0 removes any status background that a recycled contact row left on the
            // avatar view.
            helper.setBackgroundRes(R.id.iv_userhead,0);
            ImageLoader.loadImage(mContext,
                    ImageConfigImpl
                            .builder()
                            .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                            .url(item.getAvatar())
                            .errorPic(R.mipmap.ic_chat_group_waar)
                            .isFitCenter(true)
                            .placeholder(R.mipmap.ic_chat_group_waar)
                            .isCenterCrop(true)
                            .build());
        }else {
            helper.setText(R.id.tv_name,item.getUsername());
            // The contact is looked up again on each bind, so a status change shows up the next
            // time the row is bound.
            NgnUserEntity entity=  RdsContext.getContactService().getContactById(item.getId());
            // When the member is not a known contact, neither the background nor the name color is
            // set by this branch.
            if (entity!=null){
                // A status of 0 selects the org-user background, and any other value selects the
                // offline background.
                helper.setBackgroundRes(R.id.iv_userhead,
                        entity.getNow_extension_status()==0?R.drawable.tablet_shape_org_user_bg_waar:
                                R.drawable.tablet_shape_org_user_offline_bg);

                // The same rule picks the name color: a status of 0 gives the title color, and any
                // other value gives the list text color.
                helper.setTextColor(R.id.tv_name,
                        entity.getNow_extension_status()==0?mContext.getColor(R.color.w_aar_title):
                                mContext.getColor(R.color.list_context));
            }
            // Contact rows fall back to the user head image when the URL is missing or fails, not
            // to the group image.
            ImageLoader.loadImage(mContext,
                    ImageConfigImpl
                            .builder()
                            .imageView(((ImageView) helper.getView(R.id.iv_userhead)))
                            .url(item.getAvatar())
                            .errorPic(R.mipmap.ic_messgae_list_user_head)
                            .isFitCenter(true)
                            .placeholder(R.mipmap.ic_messgae_list_user_head)
                            .isCenterCrop(true)
                            .build());
        }
    }
}
