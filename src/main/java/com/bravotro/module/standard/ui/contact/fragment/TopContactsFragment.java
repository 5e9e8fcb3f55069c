/*
 * Shows a recycler list of user entities through a TopContactsAdapter, but each refresh ends at
 * once with a null result, so nothing is loaded here, and tapping an item does nothing.
 */
package com.bravotro.module.standard.ui.contact.fragment;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.app.base.BaseRecyclerViewFragment;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.ui.contact.adapter.TopContactsAdapter;

import java.util.Map;

public class TopContactsFragment extends BaseRecyclerViewFragment<BaseListPresenter, NgnUserEntity> {
    public static TopContactsFragment newInstance() {
        TopContactsFragment fragment = new TopContactsFragment();
        return fragment;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return new TopContactsAdapter();
    }

    @Override
    protected void onItemClick(NgnUserEntity item, int position) {

    }

    @Override
    protected void onRefreshing(Map<String, Object> params) {
        // Reports success with null right away instead of fetching, so the refresh finishes
        // without new data.
        onRefreshSuccess(null);
    }
}
