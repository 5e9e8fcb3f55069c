/*
 * Binds bottom-bar menu items to rows of main_layout_item_bottom and sizes each row so the items
 * share the screen width. It toggles two indicators: a badge on at most one position and a
 * missed-calls mark on the contacts item. Each setter stores its state and calls
 * notifyDataSetChanged, so every row is rebound.
 */
package com.bravotro.module.standard.ui;

import android.view.ViewGroup;

import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;
import com.bravotro.module.standard.bean.HomeMenuItem;
import com.bravotro.module.standard.utils.DensityUtils;

import java.util.List;

public class MainBottomAdapter extends BaseQuickAdapter<HomeMenuItem, BaseViewHolder> {

    /**
     * -1 means no badge; otherwise only the row whose index equals this value shows it.
     */
    private int badgePosition = -1;
    private boolean hasMissedCalls = false;

    protected List<HomeMenuItem> mBottomMenuItem;

    public MainBottomAdapter(List<HomeMenuItem> data) {
        super(R.layout.main_layout_item_bottom, data);
        mBottomMenuItem = data;
    }

    public void hideBadge() {
        badgePosition = -1;
        notifyDataSetChanged();
    }

    public void setHasMissedCalls(boolean hasMissedCalls) {
        this.hasMissedCalls = hasMissedCalls;
        notifyDataSetChanged();
    }

    public void showBadge(int badgePosition) {
        this.badgePosition = badgePosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeMenuItem homeMenuItem, int index) {
        ViewGroup.LayoutParams params = holder.getView(R.id.ll1).getLayoutParams();

        if (mBottomMenuItem != null && mBottomMenuItem.size() > 0) {
            // Example: on a 1080px screen where 24dp is 72px, two items give each row (1080 - 72)
            // / 2 = 504px.
            params.width = (NgnDeviceUtil.getScreenWidth() - DensityUtils.dip2px(24.0F)) / mBottomMenuItem.size();
        }

        holder.getView(R.id.ll1).setLayoutParams(params);

        // Concatenation turns a null title into the text "null" rather than throwing.
        holder.setText(R.id.tv1, homeMenuItem.getTitle() + "");
        holder.setImageResource(R.id.iv1, homeMenuItem.getImageId());

        if (badgePosition == index) {
            holder.setVisible(R.id.iv_newCount, true);
        } else {
            holder.setVisible(R.id.iv_newCount, false);
        }

        if (homeMenuItem.getItemId() == HomeMenuController.MENU_CONTACT_ID) {
            holder.setVisible(R.id.iv_missed_calls, hasMissedCalls);
        } else {
            holder.setVisible(R.id.iv_missed_calls, false);
        }

    }
}
