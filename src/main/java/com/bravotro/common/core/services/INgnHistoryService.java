/*
 * Declares call-history storage. Local events are added, updated, deleted and read back, either
 * all at once or by limit and offset. Server history and meeting history are fetched page by page
 * and delivered through callbacks.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.model.NgnHistoryData;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnMeetHistoryData;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;

import java.util.List;
import java.util.Map;

public interface INgnHistoryService extends INgnBaseService {
    void addEvent(NgnHistoryEvent event);

    void clear(boolean includeMissed);

    NgnHistoryEvent loadRecentCalleeEvent();

    void updateType(int type);

    void updateEvent(NgnHistoryEvent event);

    void deleteEvent(NgnHistoryEvent event);

    void loadLastMissedEvent();

    /**
     * Returns nothing directly: the result reaches the callback, and the filters are passed as a
     * map of named parameters.
     */
    void loadHistoryFromServer(int page,int size, Map<String, Object> params, NgnCallbackFunc<NgnHistoryData> callback);

    void updateReadState(String id, boolean isRead);

    List<NgnHistoryEvent> loadAllHistoryEvent();

    List<NgnHistoryEvent> loadHistoryEvent(int limit,int offset);

    NgnObservableEntity<NgnHistoryEvent> observableEventChange();

    void loadMeetHistoryFromServer(int page,int size,Map<String,Object> param, NgnCallbackFunc<NgnMeetHistoryData> callHandler);
}
