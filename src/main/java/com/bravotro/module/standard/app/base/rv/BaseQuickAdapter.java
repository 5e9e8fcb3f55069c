/*
 * Maps adapter positions onto at most one header row, followed either by a single empty row or by
 * the data rows and at most one load-more footer. Binding drives paging: binding position 0 or 1
 * may ask the up-fetch listener for older rows. Binding the footer asks the load-more listener for
 * the next page, which the caller answers with loadMoreComplete or loadMoreEnd. Three flags govern
 * load more: mLoadMoreEnable shows the footer at all, mNextLoadEnable allows another request, and
 * mLoading blocks a second request while one is pending.
 */
package com.bravotro.module.standard.app.base.rv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.module.standard.app.base.rv.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base: one row layout bound by convert(), plus an optional header, an empty
 * view shown while there is no data, a load-more footer and up-fetch (loading older rows when the
 * list reaches its top). Positions given to listeners and to convert() are data indexes, without
 * the header.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Animation types for openLoadAnimation; the default 0 means no animation.
     */
    public static final int ALPHAIN = 0x00000001;
    public static final int SCALEIN = 0x00000002;

    /**
     * View types for the extra rows; data rows use type 0, which the switch in onCreateViewHolder
     * treats as the default case.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * The list is used as given, not copied, so changes made to it from outside reach the screen
     * only with a notify call.
     */
    protected List<T> mData;
    /**
     * The list-only constructor leaves this at 0, and onCreateViewHolder inflates this id for
     * every data row.
     */
    protected int mLayoutResId;

    private RecyclerView mRecyclerView;
    /**
     * One LinearLayout holds all header views as a single adapter row, so getHeaderLayoutCount is
     * 0 or 1 however many headers are added.
     */
    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;

    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    /**
     * Turned false by loadMoreEnd. loadMoreComplete, setNewData and setOnLoadMoreListener turn it
     * true again.
     */
    private boolean mNextLoadEnable = false;
    /**
     * Stays true from a load-more request until the caller reports completion or end. While it is
     * true, autoLoadMore does not ask again.
     */
    private boolean mLoading = false;

    private boolean mUpFetchEnable = false;
    private boolean mUpFetching = false;
    private UpFetchListener mUpFetchListener;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private int mAnimationType = 0;
    /**
     * Holds the highest layout position animated so far. Rows at or below it show without
     * animation, and setNewData resets it so the new rows animate from the top.
     */
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /**
     * With a header, adapter position 3 arrives here as position 2 together with the item at data
     * index 2.
     */
    protected abstract void convert(K helper, T item, int position);

    /* ---------- data ---------- */

    public List<T> getData() {
        return mData;
    }

    /**
     * null for an index outside the data.
     */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Keeps the given list itself (null becomes an empty list) and resets load more.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        // Paging is re-armed only when a load-more listener exists; the footer then starts again
        // from its default status.
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            if (mLoadMoreView != null) {
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            }
        }
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        // The new row's adapter position is its data index plus the header row. With a header and
        // three rows, the added fourth item is inserted at position 4.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
        onDataSizeChanged(1);
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
        onDataSizeChanged(1);
    }

    public void addData(List<T> newData) {
        mData.addAll(newData);
        // The first inserted position is the old size plus the header. Adding two items to five
        // with a header gives size 7, 7 − 2 + 1 = 6, so two rows are inserted at 6.
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        onDataSizeChanged(newData.size());
    }

    public void addData(int position, List<T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), newData.size());
        onDataSizeChanged(newData.size());
    }

    public void remove(int position) {
        mData.remove(position);
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        // Passing 0 redraws everything only when the removed row was the last one, because the
        // empty view then takes its place.
        onDataSizeChanged(0);
        // Rows after the removed one shift up, so they are rebound to hand convert their new data
        // index. Removing index 1 of five rebinds the three rows now at indexes 1 to 3.
        notifyItemRangeChanged(internalPosition, mData.size() - position);
    }

    /**
     * When the data just turned empty or just left empty, the empty view comes or goes: redraw
     * everything.
     */
    private void onDataSizeChanged(int size) {
        // size is the count just added, so equality means the data was empty before. For a
        // removal, 0 means it is empty now. Adding two items to an empty list leaves size 2 and
        // forces a full redraw.
        if (mData.size() == size) {
            notifyDataSetChanged();
        }
    }

    /* ---------- views ---------- */

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // The stored RecyclerView is what load more and up fetch post their listener calls to, and
        // what disableLoadMoreIfNotFullPage reads the layout from.
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Context and inflater are taken again in onCreateViewHolder, so either path sets them
        // before rows are inflated.
        mContext = recyclerView.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The layout that holds the header views; null until a header is added.
     */
    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            // The container is created lazily, using the first header's context.
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Without this check, detach would pull the view out and add it again at the end of the
        // header container.
        if (header.getParent() == mHeaderLayout) {
            return;
        }
        detach(header);
        mHeaderLayout.addView(header);
        // Only the first header adds an adapter row; later headers enlarge the existing row
        // without any notify.
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public int getHeaderLayoutCount() {
        // A container with all its views removed counts as no header row.
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * Shown in place of the rows (below the header) while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            // set once: new params on a shown row would drop its link to the view holder
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only one empty view is kept; a new one replaces the old.
        mEmptyLayout.removeAllViews();
        detach(emptyView);
        mEmptyLayout.addView(emptyView);
        // A full redraw is needed because the item count may switch between the empty row and the
        // rows plus footer.
        notifyDataSetChanged();
    }

    private boolean isShowEmpty() {
        // All three are required: a container, a view inside it and no data. With a header and no
        // data, getItemCount is then 2.
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private static void detach(View view) {
        // A view can have only one parent, so it leaves its current one before being added
        // elsewhere.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Rows animate in once, the first time they show: ALPHAIN fades, SCALEIN grows.
     */
    public void openLoadAnimation(int animationType) {
        this.mAnimationType = animationType;
    }

    /* ---------- load more ---------- */

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoading = false;
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    private int getLoadMoreViewCount() {
        // No footer without a listener, a footer view and load more switched on.
        if (mRequestLoadMoreListener == null || mLoadMoreView == null || !mLoadMoreEnable) {
            return 0;
        }
        // After loadMoreEnd(true) the footer disappears; after loadMoreEnd(false) it stays to show
        // its end status.
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        // An empty list gets no footer, so binding cannot request a page before any data exists.
        return mData.isEmpty() ? 0 : 1;
    }

    private int getLoadMoreViewPosition() {
        // The footer sits right after the last data row: a header and 10 rows put it at position
        // 11.
        return getHeaderLayoutCount() + mData.size();
    }

    public void setEnableLoadMore(boolean enable) {
        // Counts before and after the change are compared so that only a real appearance or
        // disappearance is notified. A footer that reappears starts from the default status.
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /**
     * The page asked for has arrived; the next one may be asked for.
     */
    public void loadMoreComplete() {
        // Ignored while no footer is shown, leaving the flags as they are.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /**
     * There is no more data: the footer shows its end view, or goes away when gone is true.
     */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            // With mNextLoadEnable now false and gone set, getLoadMoreViewCount returns 0, which
            // matches the removed row.
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /**
     * Turns load more off, and on again once laid out if the rows fill more than the list shows.
     */
    public void disableLoadMoreIfNotFullPage() {
        setEnableLoadMore(false);
        // The fill check needs a LinearLayoutManager; with any other manager, load more stays off.
        if (mRecyclerView == null || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Posted so the positions are read after the pending layout pass.
        mRecyclerView.post(() -> {
            int first = manager.findFirstCompletelyVisibleItemPosition();
            int last = manager.findLastCompletelyVisibleItemPosition();
            // The rows overflow the screen when the first fully visible row is past 0 or rows
            // exist after the last fully visible one. With 20 rows and rows 0 to 7 fully shown,
            // last is 7, and 8 < 20 turns load more back on.
            if (first > 0 || (last != RecyclerView.NO_POSITION && last + 1 < getItemCount())) {
                setEnableLoadMore(true);
            }
        });
    }

    private void autoLoadMore() {
        // A request goes out only when none is pending, more is allowed and the footer shows its
        // default status. Rebinding the footer while it is loading or at its end asks for nothing.
        if (mLoading || !mNextLoadEnable || mRequestLoadMoreListener == null
                || mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        // The flag and the status are set before the listener runs, so a rebind in between cannot
        // ask twice.
        mLoading = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        RequestLoadMoreListener listener = mRequestLoadMoreListener;
        if (mRecyclerView != null) {
            // Posted so the listener runs after the current bind pass and can change the data from
            // there.
            mRecyclerView.post(listener::onLoadMoreRequested);
        } else {
            listener.onLoadMoreRequested();
        }
    }

    /* ---------- up fetch ---------- */

    public void setUpFetchEnable(boolean upFetch) {
        this.mUpFetchEnable = upFetch;
    }

    /**
     * true while older rows are being fetched, so the top is not asked for again meanwhile.
     */
    public void setUpFetching(boolean upFetching) {
        this.mUpFetching = upFetching;
    }

    public void setUpFetchListener(UpFetchListener upFetchListener) {
        this.mUpFetchListener = upFetchListener;
    }

    private void autoUpFetch(int position) {
        // Only positions 0 and 1 trigger it, counting the header row when there is one.
        if (!mUpFetchEnable || mUpFetching || mUpFetchListener == null || position > 1) {
            return;
        }
        // Marked at once so the rows bound in the same pass don't ask again.
        mUpFetching = true;
        UpFetchListener listener = mUpFetchListener;
        if (mRecyclerView != null) {
            mRecyclerView.post(listener::onUpFetch);
        } else {
            listener.onUpFetch();
        }
    }

    /* ---------- RecyclerView.Adapter ---------- */

    @Override
    public int getItemCount() {
        // The empty row replaces both the data rows and the footer, leaving the header plus one.
        if (isShowEmpty()) {
            return getHeaderLayoutCount() + 1;
        }
        // A header, 10 rows and a footer give 12.
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        if (isShowEmpty()) {
            return EMPTY_VIEW;
        }
        // Anything past the data rows is the footer, and getItemCount allows at most one such
        // position.
        if (position - headerCount < mData.size()) {
            return 0;
        }
        return LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case HEADER_VIEW:
                // The same container view backs every header holder, so it is taken off any
                // previous parent before the new holder wraps it.
                detach(mHeaderLayout);
                return (K) new BaseViewHolder(mHeaderLayout);
            case EMPTY_VIEW:
                detach(mEmptyLayout);
                return (K) new BaseViewHolder(mEmptyLayout);
            case LOADING_VIEW:
                // Each footer holder gets a fresh view from the load-more view's layout.
                return (K) new BaseViewHolder(mLayoutInflater.inflate(mLoadMoreView.getLayoutId(), parent, false));
            default:
                K holder = (K) new BaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
                // Click listeners are attached once per created data holder, not on every bind.
                bindViewClickListener(holder);
                return holder;
        }
    }

    private void bindViewClickListener(final K holder) {
        holder.itemView.setOnClickListener(v -> {
            // Subtracting the header turns the layout position into a data index. A holder with no
            // layout position gives -1 or less, so the click is dropped.
            int position = holder.getLayoutPosition() - getHeaderLayoutCount();
            if (mOnItemClickListener != null && position >= 0) {
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getLayoutPosition() - getHeaderLayoutCount();
            // Returning false when no listener takes the long press leaves it unconsumed.
            return mOnItemLongClickListener != null && position >= 0
                    && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
        });
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Every bound position is checked for up fetch, header and empty rows included.
        autoUpFetch(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                // The request is made before the footer is drawn, so the footer shows the loading
                // status just set.
                autoLoadMore();
                mLoadMoreView.convert(holder);
                break;
            default:
                int index = position - getHeaderLayoutCount();
                convert(holder, getItem(index), index);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Only data rows animate.
        if (mAnimationType == 0 || type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW) {
            return;
        }
        // A row animates only when it appears beyond the furthest position animated so far, so
        // rows scrolled back into view show without animation.
        if (holder.getLayoutPosition() > mLastAnimatedPosition) {
            View view = holder.itemView;
            Animator[] animators = mAnimationType == SCALEIN
                    ? new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)}
                    : new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(300);
            set.start();
            mLastAnimatedPosition = holder.getLayoutPosition();
        }
    }

    /* ---------- listeners ---------- */

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface UpFetchListener {
        void onUpFetch();
    }
}
