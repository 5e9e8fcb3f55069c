/*
 * Presenter base for paged lists: subclasses load the first page from refresh options and later
 * pages by the page number the view passes.
 */
package com.bravotro.module.standard.app.base.mvp;

import java.util.Map;

public abstract class BaseListPresenter<M extends IModel, V extends IView> extends BasePresenter<M, V> {
    public BaseListPresenter(M model, V rootView) {
        super(model, rootView);
    }

    public abstract void onRefreshing(Map<String, Object> options);

    public abstract void onLoadMore(int PageNo);

}
