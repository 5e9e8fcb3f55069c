/*
 * Persists NgnHistoryEvent records such as calls, meetings, channels and messages in a SQLite
 * table via the NgnDbHelper singleton. Writes store the event and status enums as their integer
 * values and the times as text. Reads turn each row back into the matching NgnHistoryEvent
 * subclass, chosen from the stored media type. The read path then restores the status enum from
 * its integer. Updates locate rows by start time, so start time works as the record key for this
 * class.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.utils.NgnFileUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryEventTable implements IDataTable<NgnHistoryEvent> {
    public static final String KEY_ID = "id"; // primary key
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String KEY_DISPLAY_ACCOUNT = "displayAccount";
    public static final String KEY_MEDIA_TYPE = "mediaType";
    public static final String KEY_REMOTE_PARTY = "remoteParty";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_STATUS_TYPE = "statusType";
    public static final String KEY_STATUS_MESSAGEID = "messageId";
    public static final String KEY_STATUS_READ = "read";
    public static final String KEY_TYPE = "type";

    @Override
    public String getTableName() {
        return "HistoryEventTable";
    }

    @Override
    public String createSql() {
        // mediaType, read, type and statusType are INTEGER columns holding enum or flag values.
        // startTime and endTime are TEXT and are parsed back to long on read.
        return TextUtils.concat("CREATE TABLE IF NOT EXISTS " + getTableName(), "("
                , KEY_ID, " INTEGER PRIMARY KEY AUTOINCREMENT,"
                , KEY_DISPLAY_NAME, " TEXT,"
                , KEY_DISPLAY_ACCOUNT, " TEXT,"
                , KEY_MEDIA_TYPE, " INTEGER,"
                , KEY_REMOTE_PARTY, " TEXT,"
                , KEY_START_TIME, " TEXT,"
                , KEY_END_TIME, " TEXT,"
                , KEY_STATUS_MESSAGEID, " TEXT,"
                , KEY_STATUS_READ, " INTEGER,"
                , KEY_TYPE, " INTEGER,"
                , KEY_STATUS_TYPE, " INTEGER);").toString();
    }

    @Override
    public boolean insert(NgnHistoryEvent data) {
        ContentValues values = new ContentValues();
        values.put(KEY_DISPLAY_NAME, data.getDisplayName());
        values.put(KEY_DISPLAY_ACCOUNT, data.getmDisplayAccount());
        // getEventType() and getStatus() must be non-null here, since their getValue() is called
        // directly. Only the integer value is stored, not the enum itself.
        values.put(KEY_MEDIA_TYPE, data.getEventType().getValue());
        values.put(KEY_REMOTE_PARTY, data.getRemoteParty());
        values.put(KEY_START_TIME, data.getStartTime());
        values.put(KEY_END_TIME, data.getEndTime());
        values.put(KEY_STATUS_TYPE, data.getStatus().getValue());
        values.put(KEY_STATUS_MESSAGEID, data.getMessageId());
        values.put(KEY_STATUS_READ, data.getRead());
        values.put(KEY_TYPE, data.getType());
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean insert(List<NgnHistoryEvent> list) {
        List<ContentValues> values = new ArrayList<>(list.size());
        ContentValues value = null;
        for (NgnHistoryEvent data : list) {
            value = new ContentValues();
            value.put(KEY_DISPLAY_NAME, data.getDisplayName());
            value.put(KEY_DISPLAY_ACCOUNT, data.getmDisplayAccount());
            value.put(KEY_MEDIA_TYPE, data.getEventType().getValue());
            value.put(KEY_REMOTE_PARTY, data.getRemoteParty());
            value.put(KEY_START_TIME, data.getStartTime());
            value.put(KEY_END_TIME, data.getEndTime());
            value.put(KEY_STATUS_TYPE, data.getStatus().getValue());
            value.put(KEY_STATUS_MESSAGEID, data.getMessageId());
            value.put(KEY_STATUS_READ, data.getRead());
            value.put(KEY_TYPE, data.getType());
            values.add(value);
        }
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean update(NgnHistoryEvent data) {
        ContentValues values = new ContentValues();
        values.put(KEY_DISPLAY_NAME, data.getDisplayName());
        values.put(KEY_DISPLAY_ACCOUNT, data.getmDisplayAccount());
        values.put(KEY_MEDIA_TYPE, data.getEventType().getValue());
        values.put(KEY_REMOTE_PARTY, data.getRemoteParty());
        values.put(KEY_START_TIME, data.getStartTime());
        values.put(KEY_END_TIME, data.getEndTime());
        values.put(KEY_STATUS_TYPE, data.getStatus().getValue());
        values.put(KEY_STATUS_MESSAGEID, data.getMessageId());
        values.put(KEY_STATUS_READ, data.getRead());
        values.put(KEY_TYPE, data.getType());
        // Matches on startTime text. Every row with the same start time is rewritten with this
        // event's fields.
        String selections = String.format(" %s='%s'", KEY_START_TIME, data.getStartTime());
        return NgnDbHelper.getInstance().update(getTableName(), values, selections, null);
    }

    @Override
    public boolean update(String status, Object messageId, String selections) {
        return NgnDbHelper.getInstance().update(getTableName(), status, messageId, selections);
    }

    @Override
    public boolean delete(String selections) {
        return NgnDbHelper.getInstance().delete(getTableName(), selections);
    }

    @Override
    public List<NgnHistoryEvent> get(String selections) {
        return null;
    }

    @Override
    public List<NgnHistoryEvent> get(String selections, String orderBy, String orderType, int limit, int offset) {
        List<NgnHistoryEvent> organizations = new ArrayList<>();
        final Cursor cursor = getCursor(selections, orderBy, orderType, limit, offset);
        try {
            // Only reassigned when the stored status matches one of the five known values. Each
            // match sets the event's status.
            NgnHistoryEvent.StatusType statusType = NgnHistoryEvent.StatusType.Incoming;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String displayName = cursor.getString(cursor.getColumnIndex(KEY_DISPLAY_NAME));
                String displayAccount = cursor.getString(cursor.getColumnIndex(KEY_DISPLAY_ACCOUNT));
                int mType = cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_TYPE));
                String remoteParty = cursor.getString(cursor.getColumnIndex(KEY_REMOTE_PARTY));
                // Long.parseLong throws on a null or non-numeric start or end time. The catch
                // below then ends the read with a partial list.
                long startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));
                long endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));
                int stateType = cursor.getInt(cursor.getColumnIndex(KEY_STATUS_TYPE));
                String messageId = cursor.getString(cursor.getColumnIndex(KEY_STATUS_MESSAGEID));
                int read = cursor.getInt(cursor.getColumnIndex(KEY_STATUS_READ));
                int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
                NgnHistoryEvent historyEvent = null;
                // The stored mediaType picks the subclass. Video and Audio both become
                // AvCallEvent, with the boolean distinguishing them. Channel, MeetingAudio,
                // MeetingVideo and Monitor each have their own class.
                if (NgnHistoryEvent.EventType.Video.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.AvCallEvent(true, remoteParty);
                } else if (NgnHistoryEvent.EventType.Audio.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.AvCallEvent(false, remoteParty);
                } else if (NgnHistoryEvent.EventType.Channel.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.EnterChannelEvent(remoteParty);
                } else if (NgnHistoryEvent.EventType.MeetingAudio.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.AudioMeetingEvent(remoteParty);
                } else if (NgnHistoryEvent.EventType.MeetingVideo.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.VideoMeetingEvent(remoteParty);
                } else if (NgnHistoryEvent.EventType.Monitor.getValue() == mType) {
                    historyEvent = new NgnHistoryEvent.MonitorCallEvent(remoteParty);
                } else {
                    // Any mediaType not matched above, including values unknown to the enum,
                    // becomes an MsrpEvent.
                    historyEvent = new NgnHistoryEvent.MsrpEvent(remoteParty);
                }
                historyEvent.setType(type);
                historyEvent.setDisplayName(displayName);
                historyEvent.setmDisplayAccount(displayAccount);
                historyEvent.setStartTime(startTime);
                historyEvent.setEndTime(endTime);
                // remoteParty is set again even though the constructor already received it.
                historyEvent.setRemoteParty(remoteParty);
                historyEvent.setMessageId(messageId);
                historyEvent.setRead(read);
                // If statusType holds none of Missed, Reject, Failed, Incoming or Outgoing,
                // setStatus is never called. The event then keeps whatever status its constructor
                // gave it.
                if (NgnHistoryEvent.StatusType.Missed.getValue() == stateType) {
                    statusType = NgnHistoryEvent.StatusType.Missed;
                    historyEvent.setStatus(statusType);
                } else if (NgnHistoryEvent.StatusType.Reject.getValue() == stateType) {
                    statusType = NgnHistoryEvent.StatusType.Reject;
                    historyEvent.setStatus(statusType);
                } else if (NgnHistoryEvent.StatusType.Failed.getValue() == stateType) {
                    statusType = NgnHistoryEvent.StatusType.Failed;
                    historyEvent.setStatus(statusType);
                } else if (NgnHistoryEvent.StatusType.Incoming.getValue() == stateType) {
                    statusType = NgnHistoryEvent.StatusType.Incoming;
                    historyEvent.setStatus(statusType);
                } else if (NgnHistoryEvent.StatusType.Outgoing.getValue() == stateType) {
                    statusType = NgnHistoryEvent.StatusType.Outgoing;
                    historyEvent.setStatus(statusType);
                }
                organizations.add(historyEvent);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            RdsContext.logger().e("load organization table data error:" + e.toString());
        } finally {
            // Closes the cursor on both the normal and the exception path.
            NgnFileUtil.closeQuietly(cursor);
        }
        return organizations;
    }

    @Override
    public long getCount(String selections) {
        return NgnDbHelper.getInstance().getCount(getTableName(), selections);
    }

    @Override
    public Cursor getCursor(String selections, String orderBy, String orderType, int limit, int offset) {
        return NgnDbHelper.getInstance().get(getTableName(), selections, orderBy, orderType, limit, offset);
    }

    @Override
    public NgnHistoryEvent firstOrDefault(String selections) {
        List<NgnHistoryEvent> list = get(selections);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public NgnHistoryEvent firstOrDefault(String selections, String orderBy, String orderType) {
        // Returns the first event of the paged read in the helper's ordering, or null when nothing
        // came back.
        List<NgnHistoryEvent> list = get(selections, orderBy, orderType, 0, 0);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public boolean clear() {
        return NgnDbHelper.getInstance().clear(getTableName());
    }

}
