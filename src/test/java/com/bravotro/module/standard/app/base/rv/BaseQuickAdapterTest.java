/*
 * Puts a real RecyclerView in a Robolectric activity and binds an Adapter over ["a", "b"], with a
 * Footer as its load-more view and a listener that counts load-more requests. Layout passes are
 * driven by hand through layout(), so each test decides when rows and the footer are bound. The
 * tests check item counts with a header, footer or empty view, that click positions leave out the
 * header, and that a load-more request happens once per completion.
 */
package com.bravotro.module.standard.app.base.rv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.module.standard.app.base.rv.loadmore.LoadMoreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {

    private Activity activity;
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Changed only by the load-more listener set in setUp.
     */
    private int loadMoreRequests;

    static class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
        Adapter(List<String> data) {
            super(android.R.layout.simple_list_item_1, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item, int position) {
            // Shows "position:item", so the text tells which data position a row was bound for.
            helper.setText(android.R.id.text1, position + ":" + item);
        }
    }

    /**
     * Uses a two-line system layout: the loading state uses text1, and the fail and end states
     * both use text2.
     */
    static class Footer extends LoadMoreView {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected int getLoadingViewId() {
            return android.R.id.text1;
        }

        @Override
        protected int getLoadFailViewId() {
            return android.R.id.text2;
        }

        @Override
        protected int getLoadEndViewId() {
            return android.R.id.text2;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        adapter = new Adapter(new ArrayList<>(Arrays.asList("a", "b")));
        adapter.setLoadMoreView(new Footer());
        adapter.setOnLoadMoreListener(() -> loadMoreRequests++, recyclerView);
        // Both listeners are set before binding, so the first layout can already request more.
        adapter.bindToRecyclerView(recyclerView);
    }

    private void layout() {
        // A 4000-pixel height fits every item, footer included, so one pass binds them all.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        // Runs messages posted during layout, such as the load-more callback, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerShiftsRowsButNotTheirPositions() {
        adapter.addHeaderView(new TextView(activity));
        List<Integer> clicked = new ArrayList<>();
        // The lambda records the position passed to the listener.
        adapter.setOnItemClickListener((a, view, position) -> clicked.add(position));
        layout();
        // header, two rows, load-more footer
        assertEquals(4, adapter.getItemCount());
        // Child 0 is the header and child 1 is "a", so child 2 is "b".
        TextView second = (TextView) recyclerView.getChildAt(2);
        assertEquals("1:b", second.getText().toString());
        second.performClick();
        // Although the clicked view is adapter item 2, the listener gets 1, the data position.
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void footerAsksForMoreOnceUntilComplete() {
        layout();
        // The first layout binds the footer, which produces the first request.
        assertEquals(1, loadMoreRequests);
        adapter.addData(Arrays.asList("c"));
        layout();
        // Still loading: the footer shown again asks nothing.
        assertEquals(1, loadMoreRequests);
        // After completion, the next layout that binds the footer asks again, raising the count to
        // 2.
        adapter.loadMoreComplete();
        layout();
        assertEquals(2, loadMoreRequests);
        adapter.loadMoreEnd(true);
        // The data is now a, b, c, so a count of 3 means the footer no longer counts.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void emptyViewReplacesRowsAndFooter() {
        adapter.setEmptyView(new TextView(activity));
        adapter.remove(0);
        adapter.remove(0);
        // With both rows gone, the empty view is the only item, and no footer is counted.
        assertEquals(1, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(0));
        layout();
        // Another empty view (the error one) while the first is shown.
        adapter.setEmptyView(new TextView(activity));
        layout();
        adapter.addData("x");
        // With one data row, a count of 2 means the empty view has given way to the row plus one
        // more item.
        assertEquals(2, adapter.getItemCount());
    }
}
