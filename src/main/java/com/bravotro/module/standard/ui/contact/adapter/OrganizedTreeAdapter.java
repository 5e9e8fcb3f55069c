/*
 * Builds the rows of an expandable organisation tree of OrganizedItemBean entries on top of
 * TreeBaseAdapter. getConvertView reuses a cached holder and picks an icon by whether the node is
 * the root, a group or a person. Root and group rows show an expand arrow, and in selection mode
 * each row shows a checkbox whose tap calls the base select with the node's flipped state.
 * setLongClickType switches selection mode and redraws every row, and getTreeNode looks a node up
 * by id among mVisibleNodeList.
 */
package com.bravotro.module.standard.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.OrganizedItemBean;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.treeview.TreeBaseAdapter;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import java.util.List;

public class OrganizedTreeAdapter extends TreeBaseAdapter<OrganizedItemBean> {
    private boolean longClickType = false;//长按后显示选择框
    private LayoutInflater inflater;
    private List<OrganizedItemBean> data;

    public OrganizedTreeAdapter(Context context, List<OrganizedItemBean> mData) {
        super(mData, IMSmanager.ACTION_CONTACT_MARGEN);
        inflater = LayoutInflater.from(context);
        // Keeps the list passed to the base so getData can return it.
        data = mData;
    }

    /**
     * Root takes precedence over group, and group over person; only person rows depend on
     * isOnline.
     */
    private int getIconRes(OrganizedItemBean ngnUserEntity, boolean isGroup, boolean isRoot) {
        int iconRes;
        if (isRoot) {
            iconRes = R.mipmap.customer_icon_origin_sub;
        } else if (isGroup) {
            iconRes = R.mipmap.ic_common_origin_icon;
        } else {
            if (ngnUserEntity.isOnline()) {
                iconRes = R.mipmap.ic_common_origin_online;
            } else {
                iconRes = R.mipmap.ic_common_origin_off;
            }
        }
        return iconRes;
    }


    @Override
    public View getConvertView(final TreeNode node, int position, View convertView, ViewGroup parent) {

        TreeItemHolder holder = null;
        // Inflated once per new row and cached in the tag, so recycled rows reuse the views
        // already looked up.
        if (convertView == null) {
            holder = new TreeItemHolder();
            convertView = inflater.inflate(R.layout.customer_origin_group_layout, null);
            holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.iv_group);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.iv_up);
            convertView.setTag(holder);
        } else {
            holder = (TreeItemHolder) convertView.getTag();
        }

        OrganizedItemBean ngnUserEntity = (OrganizedItemBean) node.getSelfData();
        boolean isGroup = node.isGroup();
        // The root is recognised by a parent id of -1.
        boolean isRoot = StringUtils.equals(node.getParentId(), "-1");
        int icon = getIconRes(ngnUserEntity, isGroup, isRoot);
        holder.groupIcon.setImageResource(icon);
        if (isRoot || isGroup) {
            holder.upIcon.setVisibility(View.VISIBLE);
            // The down arrow marks an expanded node and the up arrow a collapsed one.
            if (node.isExpanded()) {
                holder.upIcon.setImageResource(R.mipmap.customer_icon_down);
            } else {
                holder.upIcon.setImageResource(R.mipmap.customer_icon_up);
            }
        } else {
            holder.upIcon.setVisibility(View.GONE);
        }


        holder.titleView.setText(ngnUserEntity.getName());
        holder.checkBox.setChecked(node.isSelected());
        // Selection mode hides the arrow even on group rows, overriding the earlier choice.
        if (longClickType) {
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.upIcon.setVisibility(View.GONE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }

        // Set on every bind so that a recycled row's tap acts on the node it now shows, not the
        // one it showed before.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(node.getId(), !node.isSelected());
            }
        });

        return convertView;
    }

    public List<OrganizedItemBean> getData() {
        return data;
    }

    public TreeNode getTreeNode(String id) {
        // Linear scan of mVisibleNodeList only; returns null when no node there has the id.
        for (TreeNode treeNode : mVisibleNodeList) {
            if (NgnStringUtils.equals(treeNode.getId(), id)) {
                return treeNode;
            }

        }
        return null;
    }

    public void setLongClickType(boolean longClickType) {
        this.longClickType = longClickType;
        // Rebinds every row so that checkbox and arrow visibility follow the new mode.
        notifyDataSetChanged();
    }

    private class TreeItemHolder {
        public ImageView groupIcon = null;
        public RelativeLayout checkLayout = null;
        public TextView titleView = null;
        public CheckBox checkBox = null;
        public ImageView upIcon = null;
    }


}
