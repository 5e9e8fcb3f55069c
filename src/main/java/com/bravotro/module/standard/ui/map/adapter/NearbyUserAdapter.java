/*
 * Shows users as rows with a name, an avatar and a tappable detail area. Tapping that area reports
 * the user to an optional delete listener and then removes the row from the adapter.
 */
package com.bravotro.module.standard.ui.map.adapter;

import android.view.View;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.BaseViewHolder;

public class NearbyUserAdapter extends BaseQuickAdapter<NgnUserEntity, BaseViewHolder> {

  private OnItemDeleteListener deleteListener;

  public NearbyUserAdapter() {
    // The adapter starts with no data; rows appear once the owner hands it a list.
    super(R.layout.gis_item_contacts, null);
  }

  public void setOnItemDeleteClickListener(OnItemDeleteListener listener) {
    this.deleteListener = listener;
  }

  @Override
  protected void convert(BaseViewHolder helper, NgnUserEntity item,final int position) {
    helper.setText(R.id.tv_name, item.getName()).setVisible(R.id.iv_avatar, true)
            .setVisible(R.id.rl_detal, true);
    helper.getView(R.id.rl_detal)
            .setOnClickListener(view -> deleteItem(item, position, view));
  }

  //删除
  private void deleteItem(NgnUserEntity item, int position, View view) {
    // The listener is optional; the row is removed whether or not one is set, and the listener
    // gets the item before removal.
    if (deleteListener != null) {
      deleteListener.onItemDelete(item);
    }
    remove(position);
  }

  /**
   * Receives the user whose row is being removed.
   */
  public interface OnItemDeleteListener {
    void onItemDelete(NgnUserEntity item);
  }
}
