/*
 * Base fragment that shows a paged list in a RecyclerView wrapped by a pull-to-refresh layout, and
 * drives a list presenter. onBindViewBefore looks up the views, initWidget wires the adapter and
 * listeners, and initData posts the first refresh. A refresh sends mArguments to the presenter and
 * resets mPageNumber to 1. A load-more request sends the current page and then advances it. The
 * presenter answers through the BaseListView callbacks, which fill the adapter, turn load-more on
 * or off and swap in the empty or error view.
 */
package com.bravotro.module.standard.app.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.mvp.BaseListView;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.app.base.rv.loadmore.LoadMoreView;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.utils.WrapContentLinearLayoutManager;
import com.bravotro.module.standard.widget.SimpleLoadMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类 公共RecyclerViewFragment
 */
public abstract class BaseRecyclerViewFragment<Presenter extends BaseListPresenter, Model>
        extends BaseMvpFragment<Presenter> implements BaseListView<Model>,
        BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    protected BaseQuickAdapter mAdapter;

    /**
     * 下拉刷新控件 包裹RecyclerView
     */
    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    /**
     * 当前第几页
     */
    protected int mPageNumber = 1;
    /**
     * Request options built once in initData by getCustomArgs and passed to the presenter on every
     * pull or automatic refresh.
     */
    protected Map<String, Object> mArguments;
    /**
     * 数据为空时显示的自定义View， 默认为空
     */
    private View emptyView;
    /**
     * 数据为错误时显示的自定义View, 默认为空
     */
    private View errorView;
    /**
     * Set by canLoadMore. When it is false, onLoadMoreRequested ends the footer instead of asking
     * the presenter for another page.
     */
    private boolean loadMoreEnabled = true;

    @Override
    public int getLayoutId() {
        return R.layout.base_fragment_recyclerview;
    }

    @Override
    protected void onBindViewBefore(View root) {
        super.onBindViewBefore(root);
        mRefreshLayout = root.findViewById(R.id.rl_refresh);
        mRecyclerView = root.findViewById(R.id.rv_pub);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mArguments = getCustomArgs();
        // Posting puts autoRefresh on the refresh layout's message queue, so it runs after this
        // initialization call returns rather than inside it.
        mRefreshLayout.post(this::autoRefresh);
    }

    /**
     * Hook for subclasses to supply refresh options; the default is an empty map. It is also
     * called again on each empty-view or error-view click, which gives a fresh map each time.
     */
    protected Map<String, Object> getCustomArgs() {
        return new HashMap<>(1);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        mAdapter = getAdapter();
        // A subclass must return an adapter, because every step below dereferences it; failing
        // here gives a clear message.
        if (mAdapter == null) {
            throw new RuntimeException("adapter can't be null");
        }
        mRecyclerView.setLayoutManager(getLayoutManager());
        RecyclerView.ItemDecoration decoration = this.getItemDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mAdapter.setLoadMoreView(getLoadMoreView());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        // Load-more is switched on and listened for only when the subclass allows it; otherwise no
        // onLoadMoreRequested callback is wired here.
        if (openLoadMore()) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        }
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.disableLoadMoreIfNotFullPage();
        mRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2
                , R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mRefreshLayout.setOnRefreshListener(this);
        // When openPullRefresh returns false, the gesture is disabled but the layout stays, and
        // autoRefresh still runs from initData.
        mRefreshLayout.setEnabled(openPullRefresh());
    }

    /**
     * Called after each page to say whether more pages exist. With false, the footer is ended with
     * the inverse of needNotMoreDataTip, so with its default of true, loadMoreEnd gets false.
     */
    @Override
    public void canLoadMore(boolean canLoadMore) {
        this.loadMoreEnabled = canLoadMore;
        if (!canLoadMore) {
            mAdapter.loadMoreEnd(!needNotMoreDataTip());
        } else {
            mAdapter.setEnableLoadMore(true);
        }
    }

    /**
     * Replaces the list after a refresh, in three cases. An empty result with an empty adapter
     * clears the adapter and shows the empty view. A non-empty result replaces the data. An empty
     * result while rows were shown also clears the adapter and shows the empty view. The last two
     * cases reset mPageNumber to 1.
     */
    @Override
    public void onRefreshSuccess(List<Model> data) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if ((StringUtils.isEmpty(data)) && this.mAdapter.getData().size() == 0) {
            if (mAdapter != null) {
                mAdapter.setNewData(null);
            }
            showEmptyView();
        } else {
            if (!StringUtils.isEmpty(data)) {
                if (mAdapter != null) {
                    mAdapter.setNewData(data);
                }
            } else {
                this.mAdapter.setNewData(null);
                showEmptyView();
            }
            mPageNumber = 1;
        }
    }

    /**
     * 加载更多成功，与刷新类似
     */
    @Override
    public void onLoadMoreSuccess(List<Model> data) {
        if (data != null && data.size() > 0) {
            mAdapter.addData(data);
        }
        // Called even when no rows arrived, so the footer leaves its loading state after every
        // page.
        mAdapter.loadMoreComplete();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Passes the current page and then advances it. With mPageNumber at 1 after a refresh, the
     * presenter gets 1, and getPageNo then returns 2.
     */
    @Override
    public void onLoadMoreRequested() {
        if (!loadMoreEnabled) {
            mAdapter.loadMoreEnd(false);
            return;
        }
        onLoadMore(mPageNumber++);
    }

    @Override
    public int getPageNo() {
        return mPageNumber;
    }


    /**
     * Load-more stays off from here until canLoadMore(true) turns it back on, so the footer cannot
     * fire while the refresh is pending. The page counter restarts at 1.
     */
    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
        mPageNumber = 1;
        onRefreshing(mArguments);
    }

    @Override
    public void showEmptyView() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // Inflated once, using the RecyclerView's parent for layout params but not attached to it,
        // then reused on later calls.
        if (emptyView == null) {
            emptyView = mInflater.inflate(R.layout.view_empty_data, (ViewGroup) mRecyclerView.getParent(), false);
        }
        if (mAdapter != null) {
            mAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void showNetErrorView() {
        mRefreshLayout.setRefreshing(false);
        if (errorView == null) {
            // Inflated lazily like emptyView and kept for reuse. It goes into the same adapter
            // empty-view slot, so it replaces emptyView until the next showEmptyView.
            errorView = mInflater.inflate(R.layout.view_error_data, (ViewGroup) mRecyclerView.getParent(), false);
        }
        if (mAdapter != null) {
            mAdapter.setEmptyView(errorView);
        }
    }

    @Override
    public void showLoadingView() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoadingView() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showErrorMsg(String msg) {

    }

    /**
     * Lets subclasses show a custom status view in place of the list. It stops the spinner and
     * load-more, and a null view leaves the current empty view in place.
     */
    protected void showStatusView(View statusView) {
        mRefreshLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(false);
        if (statusView != null) {
            mAdapter.setEmptyView(statusView);
        }
    }

    @Override
    public void onclickEmptyView() {
        // Retries with a new map from getCustomArgs rather than the stored mArguments.
        onRefreshing(getCustomArgs());
    }

    @Override
    public void onclickErrorView() {
        onRefreshing(getCustomArgs());
    }

    /**
     * Subclass hook read by canLoadMore(false); its value is inverted before it reaches
     * loadMoreEnd.
     */
    public boolean needNotMoreDataTip() {
        return true;
    }

    // 获取EmptyView所在的父布局
    public ViewGroup getEmptyLayout() {
        return (ViewGroup) mRecyclerView.getParent();
    }

    /**
     * First load: shows the spinner and blocks load-more the same way a pull does, but leaves
     * mPageNumber unchanged.
     */
    private void autoRefresh() {
        showLoadingView();
        mAdapter.setEnableLoadMore(false);
        onRefreshing(mArguments);
    }

    protected void onRefreshing(Map<String, Object> options) {
        if (mPresenter != null) {
            mPresenter.onRefreshing(options);
        }
    }

    protected void onLoadMore(int PageNo) {
        if (mPresenter != null) {
            mPresenter.onLoadMore(PageNo);
        }
    }

    /**
     * Required list adapter; initWidget throws if this returns null.
     */
    protected abstract BaseQuickAdapter getAdapter();

    /**
     * The default layout manager is WrapContentLinearLayoutManager. Subclasses may override this
     * and the hooks below; a null item decoration adds none.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new WrapContentLinearLayoutManager(mContext);
    }

    protected LoadMoreView getLoadMoreView() {
        return new SimpleLoadMoreView();
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    protected boolean openPullRefresh() {
        return true;
    }

    protected boolean openLoadMore() {
        return true;
    }

    /**
     * Maps the adapter position to its item and forwards it to the typed onItemClick; a position
     * with no item is skipped.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Model item = (Model) mAdapter.getItem(position);
        if (item != null) {
            onItemClick(item, position);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Model item = (Model) mAdapter.getItem(position);
        if (item != null) {
            onItemLongClick(item, position);
        }
        // Always reports the long press as not handled.
        return false;
    }

    protected abstract void onItemClick(Model item, int position);

    protected void onItemLongClick(Model item, int position) {

    }
}
