/*
 * Shows the call history as a paged list that is fed by the history service. initData registers a
 * change observer and asks the service to load every history event; after that, any change reloads
 * the first page. Refreshes and load-more requests fetch 20 events on a CPU background task. A
 * page shorter than 20 turns further loading off. Each delivered event is then marked read, both
 * on the object and through the service. Clicking a call-type item opens the caller's contact
 * details, and onDestroy detaches the observer and clears the service.
 */
package com.bravotro.module.standard.ui.contact.fragment;

import android.os.Bundle;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.app.base.BaseRecyclerViewFragment;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.contact.adapter.CallHistoryAdapter;

import java.util.List;
import java.util.Map;
import java.util.Observable;

public class CallHistoryFragment extends BaseRecyclerViewFragment<BaseListPresenter, NgnHistoryEvent> {
    /**
     * Any history change reloads page 0 through onRefreshing with the current custom args, so the
     * shown list is replaced rather than appended to.
     */
    private NgnObserver eventChangeObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object o) {
            onRefreshing(getCustomArgs());
        }
    };

    public static CallHistoryFragment newInstance() {
        return new CallHistoryFragment();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return new CallHistoryAdapter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Paging starts at zero; onLoadMore turns its pageIndex into an offset of pageIndex * 20.
        mPageNumber = 0;
        // The observer is registered before the full load is requested, so a change raised by that
        // load still reaches eventChangeObserver.
        RdsContext.getHistoryService().observableEventChange().addObserver(eventChangeObserver);
        RdsContext.getHistoryService().loadAllHistoryEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initData so the service stops calling into a destroyed
        // fragment, then clears the service's history state with clear(false).
        RdsContext.getHistoryService().observableEventChange().deleteObserver(eventChangeObserver);
        RdsContext.getHistoryService().clear(false);
    }

    @Override
    protected void onLoadMore(final int pageIndex) {
        super.onLoadMore(pageIndex);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnHistoryEvent>>() {
            @Override
            public List<NgnHistoryEvent> doInBackground() throws Throwable {
                // Fetches 20 rows at offset pageIndex * 20; for example, pageIndex 2 reads rows 41
                // to 60.
                List<NgnHistoryEvent> result = RdsContext.getHistoryService().loadHistoryEvent(20, pageIndex * 20);
                return result;
            }

            @Override
            public void onSuccess(List<NgnHistoryEvent> eventList) {
                super.onSuccess(eventList);
                // A null or short page means the end of the data. For example, 13 rows returned is
                // fewer than 20, so load-more is switched off.
                if (eventList == null || eventList.size() < 20) {
                    canLoadMore(false);
                }

                onLoadMoreSuccess(eventList);

                // Runs after the events are handed to the list, so only events actually delivered
                // are marked read.
                markEventsAsRead(eventList);
            }
        });
    }

    @Override
    protected void onRefreshing(Map<String, Object> args) {
        super.onRefreshing(args);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnHistoryEvent>>() {
            @Override
            public List<NgnHistoryEvent> doInBackground() throws Throwable {
                //加载第一页通话记录
                List<NgnHistoryEvent> result = RdsContext.getHistoryService().loadHistoryEvent(20, 0);
                return result;
            }

            @Override
            public void onSuccess(List<NgnHistoryEvent> eventList) {
                super.onSuccess(eventList);
                if (eventList == null || eventList.size() < 20) {
                    canLoadMore(false);
                }

                // Replaces the list with the first page. The size check above decides whether
                // load-more stays enabled.
                onRefreshSuccess(eventList);

                markEventsAsRead(eventList);
            }
        });
    }

    @Override
    protected void onItemClick(NgnHistoryEvent bean, int position) {
        // Only video, audio and monitor events can open details. Every other event type just shows
        // a toast.
        if (bean.getEventType() == NgnHistoryEvent.EventType.Video ||
                bean.getEventType() == NgnHistoryEvent.EventType.Audio ||
                bean.getEventType() == NgnHistoryEvent.EventType.Monitor) {

            // Without a display number the event is treated as an external number and only a toast
            // is shown. Otherwise the contact is looked up by that number and passed to the detail
            // screen.
            if (bean.getmDisplayPhonex() != null) {
                NgnUserEntity userEntity = RdsContext.getContactService().getContactByPhoneNumber(bean.getmDisplayPhonex());
                RouterManager.startUserDetailActivity(mContext, userEntity);
            }else {
                NgnToastUtil.show(getContext(), "暂不支持外部号码查看详情");
            }
        }else {
            NgnToastUtil.show(getContext(), "暂不支持查看详情");
        }

    }

    /**
     * Only events with read state 0 are changed. Each one is set to 1 locally and persisted by
     * message id, so events that are already read cause no service call.
     */
    private void markEventsAsRead(List<NgnHistoryEvent> eventList){
        for (NgnHistoryEvent event : eventList){
            if (event.getRead() == 0){
                event.setRead(1);
                RdsContext.getHistoryService().updateReadState(event.getMessageId(), true);
            }
        }
    }

}
