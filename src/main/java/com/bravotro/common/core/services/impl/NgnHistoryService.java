/*
 * Keeps a local call-history table in step with the app and tells listeners when rows change. Add,
 * update and delete each run in a background CPU task from NgnThreadTask, tag the event with an
 * Action and publish it through the shared eventObservable in onSuccess. Local reads build SQL
 * WHERE clauses, most filtered by the current user's account, and run on the caller's thread.
 * Server history pages are fetched in the background and passed to a callback that is held only
 * weakly. The observable is created lazily by observableEventChange(), which start() calls.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.model.NgnHistoryData;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnMeetHistoryData;
import com.bravotro.common.core.services.INgnHistoryService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class NgnHistoryService extends NgnBaseService implements INgnHistoryService {

    /**
     * Shared by the write tasks, loadLastMissedEvent and stop; subscribers receive each event with
     * its Action set, or null when the service stops.
     */
    private NgnObservableEntity<NgnHistoryEvent> eventObservable;

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien, so the quote no longer ends the literal; null stays
        // null, which String.format then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void addEvent(final NgnHistoryEvent historyEvent) {
        // The insert runs off the caller's thread, and the Action is set only after insert
        // returns, so listeners see Add for a row that was written.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnHistoryEvent>() {
            @Override
            public NgnHistoryEvent doInBackground() throws Throwable {
                NgnDbHelper.getInstance().getHistoryEventTable().insert(historyEvent);
                historyEvent.setAction(NgnHistoryEvent.Action.Add);
                return historyEvent;
            }

            @Override
            public void onSuccess(NgnHistoryEvent result) {
                super.onSuccess(result);
                // Listeners receive the same instance the caller passed in, now tagged Add.
                eventObservable.setData(result);
            }
        });
    }

    @Override
    public void clear(boolean clearTable) {
        // With false nothing is done: the table is untouched and no task is queued.
        if (clearTable) {
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
                @Override
                public Boolean doInBackground() throws Throwable {
                    // No onSuccess is overridden, so eventObservable is not told that the table
                    // was emptied.
                    NgnDbHelper.getInstance().getHistoryEventTable().clear();
                    return Boolean.valueOf(true);
                }
            });
        }
    }

    @Override
    public void deleteEvent(final NgnHistoryEvent historyEvent) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnHistoryEvent>() {
            @Override
            public NgnHistoryEvent doInBackground() throws Throwable {
                // Rows are matched by startTime alone, so every row with that start time is
                // removed; a start time of 5000 gives " WHERE startTime='5000'".
                String where = String.format(" WHERE %s='%s'", "startTime", historyEvent.getStartTime());
                NgnDbHelper.getInstance().getHistoryEventTable().delete(where);
                historyEvent.setAction(NgnHistoryEvent.Action.Delete);
                return historyEvent;
            }

            @Override
            public void onSuccess(NgnHistoryEvent result) {
                super.onSuccess(result);
                eventObservable.setData(result);
            }
        });

    }

    @Override
    public List<NgnHistoryEvent> loadAllHistoryEvent() {
        // No WHERE clause is built here, so unlike loadHistoryEvent this method adds no account
        // filter.
        String sql = NgnStringUtils.emptyValue();
        return NgnDbHelper.getInstance().getHistoryEventTable().get(sql);
    }

    @Override
    public List<NgnHistoryEvent> loadHistoryEvent(int limit, int offset) {
        // Limited to the current user's account. Returns newest first, paged by limit and offset.
        String where = String.format(" WHERE %s='%s'", "displayAccount", escapeSql(RdsContext.getCurrentUser().getAccount()));
        // Runs synchronously on the caller's thread; limit 20 with offset 40 asks for the third
        // page of 20.
        List<NgnHistoryEvent> list = NgnDbHelper.getInstance().getHistoryEventTable()
                .get(where, "startTime", "DESC", limit, offset);
        return list;
    }

    @Override
    public void loadHistoryFromServer(final int page, final int pageSize,
                                      final Map<String, Object> filterParam, NgnCallbackFunc<NgnHistoryData> callbackFunc) {
        // Held weakly so a pending request does not keep the callback's owner alive; if it is
        // collected before the result arrives, the result is dropped. Only onSuccess is forwarded.
        WeakReference<NgnCallbackFunc<NgnHistoryData>> callbackRef = new WeakReference<>(callbackFunc);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnHistoryData>() {
            @Override
            public NgnHistoryData doInBackground() throws Throwable {
                return RdsContext.getHttpClientService().loadHistoryCall(page, pageSize, filterParam);
            }

            @Override
            public void onSuccess(NgnHistoryData result) {
                super.onSuccess(result);
                NgnCallbackFunc<NgnHistoryData> callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void loadLastMissedEvent() {
        // statusType is compared as an unquoted number, while displayAccount is quoted and
        // escaped.
        String where = String.format(" WHERE %s=%s and %s='%s'",
                "statusType",
                NgnHistoryEvent.StatusType.Missed.getValue(),
                "displayAccount",
                escapeSql(RdsContext.getCurrentUser().getAccount()));
        List<NgnHistoryEvent> histories = NgnDbHelper.getInstance()
                .getHistoryEventTable().get(where, "startTime", " DESC", 0, 0);
        // Rows are sorted by startTime descending, so index 0 is the newest missed call for this
        // account.
        if (histories != null && histories.size() > 0) {
            NgnHistoryEvent event = histories.get(0);
            // Only the newest row is checked; if it is a Channel event, nothing is published and
            // older rows are not tried.
            if (event.getEventType() != NgnHistoryEvent.EventType.Channel) {
                // only missed calls from the last 24 hours are reported
                boolean needEvent = event.getStatus() == NgnHistoryEvent.StatusType.Missed
                        && System.currentTimeMillis() - event.getStartTime() <= 86400000L;
                // 86400000 ms is 24 × 60 × 60 × 1000; a call that started 25 hours ago gives a
                // difference of 90000000 and is not published.
                if (needEvent) {
                    eventObservable.setData(event);
                }
            }
        }
    }

    @Override
    public void loadMeetHistoryFromServer(final int page, final int pageSize, final Map<String, Object> filterParam,
                                          NgnCallbackFunc<NgnMeetHistoryData> callbackFunc) {
        // Same weak-callback pattern as loadHistoryFromServer, for meeting history.
        WeakReference<NgnCallbackFunc<NgnMeetHistoryData>> callbackRef = new WeakReference<>(callbackFunc);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnMeetHistoryData>() {
            @Override
            public NgnMeetHistoryData doInBackground() throws Throwable {
                return RdsContext.getHttpClientService().loadMeetHistory(page, pageSize, filterParam);
            }

            @Override
            public void onSuccess(NgnMeetHistoryData result) {
                super.onSuccess(result);
                NgnCallbackFunc<NgnMeetHistoryData> callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public NgnHistoryEvent loadRecentCalleeEvent() {
        // Picks the newest outgoing call for the current account, using the same descending
        // startTime order.
        String where = String.format(" WHERE %s=%s and %s='%s'",
                "statusType",
                NgnHistoryEvent.StatusType.Outgoing.getValue(),
                "displayAccount",
                escapeSql(RdsContext.getCurrentUser().getAccount()));
        List<NgnHistoryEvent> ptts = NgnDbHelper.getInstance()
                .getHistoryEventTable().get(where, "startTime", " DESC", 0, 0);
        // Both a null list and an empty list yield null.
        if (ptts != null && ptts.size() > 0) {
            return ptts.get(0);
        } else {
            return null;
        }
    }

    @Override
    public NgnObservableEntity<NgnHistoryEvent> observableEventChange() {
        // Created on first use, so a caller that subscribes before start() still gets the instance
        // that start() keeps.
        if (eventObservable == null) {
            eventObservable = new NgnObservableEntity<>(true);
        }
        return eventObservable;
    }

    @Override
    public boolean start() {
        // Sets the field before any write task can publish to it.
        eventObservable = observableEventChange();
        return true;
    }

    @Override
    public boolean stop() {
        if (eventObservable != null) {
            // Pushes null so subscribers can react to the stop; the field is kept, so a later
            // start() reuses the same observable.
            eventObservable.setData(null);
        }
        return true;
    }

    @Override
    public void updateEvent(final NgnHistoryEvent historyEvent) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnHistoryEvent>() {
            @Override
            public NgnHistoryEvent doInBackground() throws Throwable {
                // Same flow as addEvent: write the row, tag the event Update, then publish it in
                // onSuccess.
                NgnDbHelper.getInstance().getHistoryEventTable().update(historyEvent);
                historyEvent.setAction(NgnHistoryEvent.Action.Update);
                return historyEvent;
            }

            @Override
            public void onSuccess(NgnHistoryEvent result) {
                super.onSuccess(result);
                eventObservable.setData(result);
            }
        });
    }

    @Override
    public void updateReadState(final String msgId, final boolean read) {
        // Null or empty ids return at once without queuing a task.
        if (NgnStringUtils.isNullOrEmpty(msgId)) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                String where = String.format(" WHERE %s='%s'", "messageId", escapeSql(msgId));
                // The boolean is stored as 1 or 0 in the read column of every row with this
                // messageId; listeners are not notified.
                return NgnDbHelper.getInstance().getHistoryEventTable().update("read", read ? 1 : 0, where);
            }
        });
    }

    @Override
    public void updateType(final int type) {
        // Runs in a background task; no observable is updated.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                String where = String.format(" WHERE %s='%s'", "type", type);
                return NgnDbHelper.getInstance().getHistoryEventTable().update("type", type, where);
            }
        });
    }
}
