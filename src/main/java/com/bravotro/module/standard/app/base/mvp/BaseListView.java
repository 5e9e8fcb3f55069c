/*
 * View contract for paged lists: callbacks for refresh and load-more results, a flag for whether
 * more pages exist, the current page number, and the empty, error and loading states.
 */
package com.bravotro.module.standard.app.base.mvp;

import java.util.List;

/**
 * @desc 公共列表View
 */
public interface BaseListView<M> extends IView {
    void onRefreshSuccess(List<M> data);

    void onLoadMoreSuccess(List<M> data);

    void canLoadMore(boolean canLoadMore);

    /**
     * 当前页码
     */
    int getPageNo();

    /**
     * 空布局
     */
    void showEmptyView();

    /**
     * 网络错误
     */
    void showNetErrorView();

    /**
     * The click handlers default to doing nothing, so implementers override only the retries they
     * support.
     */
    default void onclickErrorView() {

    }

    default void onclickEmptyView() {

    }

    void showLoadingView();

    void hideLoadingView();

    void showErrorMsg(String msg);
}
