package com.bravotro.module.standard.widget;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.loadmore.LoadMoreView;

/**
 * The default list footer: a progress row while loading, a retry hint on failure and a "no more"
 * line at the end.
 */
public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
