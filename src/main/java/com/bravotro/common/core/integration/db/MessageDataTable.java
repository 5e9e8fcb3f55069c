/*
 * Maps chat messages (NgnChatMessage) to rows of the SQLite table "MessageDialogTable" and back,
 * passing every read and write to the NgnDbHelper singleton. insert fills in a missing message ID
 * and builds one ContentValues per message, then writes them all in a single insert-or-replace
 * transaction. update rewrites the row whose message ID matches. getCursor asks the helper for a
 * raw SELECT, and get walks that cursor and turns each row into a message. The where strings
 * passed to get, getCount and the single-column update are appended right after the table name, so
 * they must include their own WHERE keyword; delete instead hands its string to
 * SQLiteDatabase.delete, which expects the condition alone.
 */
package com.bravotro.common.core.integration.db;

import static com.bravotro.common.core.integration.db.NgnDbHelper.CREATE_TABLE_PREFIX;
import static com.bravotro.common.core.integration.db.NgnDbHelper.DATA_TYPE_INTEGER;
import static com.bravotro.common.core.integration.db.NgnDbHelper.DATA_TYPE_TEXT;
import static com.bravotro.common.core.integration.db.NgnDbHelper.DATA_TYPE_TEXT_SUF;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is registered in NgnDbHelper under this class's name and is reached through
 * getMessageDataTable.
 */
public class MessageDataTable implements IDataTable<NgnChatMessage> {

    /**
     * Each KEY_ constant serves as the column name in createSql and as the key for ContentValues
     * and cursor lookups, so renaming one changes the schema and every mapping at once.
     */
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_DIALOG_ID = "dialogId";
    public static final String KEY_SENDER = "sender";
    public static final String KEY_SENDER_NAME = "senderName";
    public static final String KEY_SENDER_HEADER_IMG = "senderHeadImg";
    public static final String KEY_RECEIVER = "receiver";
    public static final String KEY_RECEIVER_NAME = "receiverName";
    public static final String KEY_RECEIVER_HEAD_IMG = "receiverHeadImg";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_CREATE_TIME_STR = "createTime_str";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_PLACEHOLDER_IMG = "placeHolderImg";
    /**
     * insert always stores 0 here, while update stores 1 when the message's hasRead() is true and
     * 0 otherwise; get passes the stored integer straight to setHasRead.
     */
    public static final String KEY_UNREAD = "unread";//未读状态
    public static final String KEY_IS_GROUP = "isGroup";//是否是群组消息
    public static final String KEY_GROUP_ID = "groupId";//所在群组id
    public static final String KEY_GROUP_NAME = "groupName";
    public static final String KEY_FILE_LOCAL_PATH = "fileLocalPath";
    public static final String KEY_SEND_STATE = "sendState";

    /**
     * insert writes this column and get reads it, but update leaves it out, so an update keeps the
     * owner already stored.
     */
    public static final String KEY_MESSAGE_OWNER = "owner";


    @Override
    public boolean clear() {
        // Returns false when the table does not exist; otherwise deletes every row and keeps the
        // table.
        return NgnDbHelper.getInstance().clear(getTableName());
    }

    @Override
    public String createSql() {
        // Joins the prefix, the table name and the column pairs into one statement, for example
        // "CREATE TABLE IF NOT EXISTS MessageDialogTable(messageId TEXT PRIMARY KEY,dialogId
        // TEXT,... owner TEXT);". Each DATA_TYPE_ constant ends in a comma, and the last column
        // uses DATA_TYPE_TEXT_SUF to close the list. onUpgrade builds a TableSchema from this
        // text; when it differs from the stored definition, onUpgrade renames the old table,
        // creates this one and copies the columns present in both.
        return TextUtils.concat(CREATE_TABLE_PREFIX + getTableName(),
                "("
                , KEY_MESSAGE_ID, " TEXT PRIMARY KEY,"//消息ID
                , KEY_DIALOG_ID, DATA_TYPE_TEXT //会话ID
                , KEY_SENDER, DATA_TYPE_TEXT
                , KEY_SENDER_NAME, DATA_TYPE_TEXT
                , KEY_SENDER_HEADER_IMG, DATA_TYPE_TEXT
                , KEY_RECEIVER, DATA_TYPE_TEXT
                , KEY_RECEIVER_NAME, DATA_TYPE_TEXT
                , KEY_RECEIVER_HEAD_IMG, DATA_TYPE_TEXT
                , KEY_CREATE_TIME, DATA_TYPE_TEXT//创建时间
                , KEY_CREATE_TIME_STR, DATA_TYPE_TEXT//创建时间字符串类型
                , KEY_CONTENT, DATA_TYPE_TEXT//消息内容
                , KEY_CONTENT_TYPE, DATA_TYPE_INTEGER//消息类型
                , KEY_DURATION, DATA_TYPE_INTEGER//持续时间
                , KEY_PLACEHOLDER_IMG, DATA_TYPE_TEXT//播放图片链接
                , KEY_UNREAD, DATA_TYPE_INTEGER//消息读取状态
                , KEY_IS_GROUP, DATA_TYPE_INTEGER
                , KEY_GROUP_ID, DATA_TYPE_TEXT//所在群组ID
                , KEY_GROUP_NAME, DATA_TYPE_TEXT //所在群组名称
                , KEY_FILE_LOCAL_PATH, DATA_TYPE_TEXT
                , KEY_SEND_STATE, DATA_TYPE_INTEGER//消息发送状态
                , KEY_MESSAGE_OWNER, DATA_TYPE_TEXT_SUF

                ).toString();
    }

    @Override
    public boolean delete(String ohters) {
        // The argument is the condition without the WHERE keyword, e.g. "dialogId='d1'"; returns
        // true only when at least one row was removed.
        return NgnDbHelper.getInstance().delete(getTableName(), ohters);
    }

    @Override
    public NgnChatMessage firstOrDefault(String where) {
        // Loads every matching row and returns the first, or null when no row matches.
        List<NgnChatMessage> data = get(where);
        return data == null || data.size() <= 0 ? null : data.get(0);
    }

    @Override
    public NgnChatMessage firstOrDefault(String where, String orderBy, String orderType) {
        // A limit and offset of 0 add no LIMIT clause, so all matching rows are read in the given
        // order before the first is taken.
        List<NgnChatMessage> data = get(where, orderBy, orderType, 0, 0);
        return data == null || data.size() <= 0 ? null : data.get(0);
    }

    @Override
    public List<NgnChatMessage> get(String where) {
        // An empty order and zero limit/offset leave the query as "SELECT * from
        // MessageDialogTable" plus the where text, with rows in whatever order SQLite returns
        // them.
        return get(where, NgnStringUtils.emptyValue(), NgnStringUtils.emptyValue(), 0, 0);
    }

    @Override
    public List<NgnChatMessage> get(String where, String orderBy,
                                    String orderType, int limit, int offset) {
        List<NgnChatMessage> data = new ArrayList<>();

        Cursor cursor = getCursor(where, orderBy, orderType, limit, offset);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                NgnChatMessage entity = new NgnChatMessage();
                // Columns are looked up by name, so their order in createSql does not matter here.
                entity.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID)));
                entity.setDialogId(cursor.getString(cursor.getColumnIndex(KEY_DIALOG_ID)));
                entity.setSender(cursor.getString(cursor.getColumnIndex(KEY_SENDER)));
                entity.setSender_name(cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME)));
                entity.setSender_headimg(cursor.getString(cursor.getColumnIndex(KEY_SENDER_HEADER_IMG)));
                entity.setReceiver(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER)));
                entity.setReceiver_name(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME)));
                entity.setReceiver_headimg(cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_HEAD_IMG)));
                entity.setCreatetime_str(cursor.getString(cursor.getColumnIndex(KEY_CREATE_TIME_STR)));
                // createTime is written from a long into a TEXT column and parsed back with
                // Long.parseLong. A null or non-numeric value throws, and the catch below logs it
                // and returns the messages read before that row.
                entity.setCreatetime(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_CREATE_TIME))));
                entity.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
                entity.setContent_type(cursor.getInt(cursor.getColumnIndex(KEY_CONTENT_TYPE)));
                entity.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
                entity.setPlaceHolderImg(cursor.getString(cursor.getColumnIndex(KEY_PLACEHOLDER_IMG)));
                entity.setIs_group(cursor.getInt(cursor.getColumnIndex(KEY_IS_GROUP)));
                entity.setHasRead(cursor.getInt(cursor.getColumnIndex(KEY_UNREAD)));
                entity.setGroupId(cursor.getString(cursor.getColumnIndex(KEY_GROUP_ID)));
                entity.setGroupName(cursor.getString(cursor.getColumnIndex(KEY_GROUP_NAME)));
                entity.setSendState(cursor.getInt(cursor.getColumnIndex(KEY_SEND_STATE)));
                entity.setFileLocalPath(cursor.getString(cursor.getColumnIndex(KEY_FILE_LOCAL_PATH)));

                entity.setOwner(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_OWNER)));

                data.add(entity);
            }
        } catch (Exception ex) {
            RdsContext.logger().e("load organization table data error:" + ex.toString());
        } finally {
            // Closes the cursor on both the normal and the failed path.
            NgnFileUtil.closeQuietly(cursor);
        }
        // Never null; the list is empty when no row matches or the first row fails.
        return data;
    }

    @Override
    public long getCount(String where) {
        // where must include its WHERE keyword, e.g. "WHERE dialogId='d1'"; returns 0 when the
        // query fails.
        return NgnDbHelper.getInstance().getCount(getTableName(), where);
    }

    @Override
    public Cursor getCursor(String where, String orderBy,
                            String orderType, int limit, int offset) {
        return NgnDbHelper.getInstance().get(getTableName(), where, orderBy, orderType, limit, offset);
    }

    @Override
    public String getTableName() {
        return "MessageDialogTable";
    }

    @Override
    public boolean insert(NgnChatMessage model) {
        // Wraps the single message in a list so it goes through the same ID assignment and replace
        // path.
        return insert(Arrays.asList(model));
    }

    @Override
    public boolean insert(List<NgnChatMessage> list) {
        List<ContentValues> data = new ArrayList<>(list.size());
        ContentValues value;
        for (NgnChatMessage entity : list) {
            value = new ContentValues();
            // A message without an ID gets one from the HTTP client service, and the entity itself
            // is changed, so the caller sees the assigned ID afterwards.
            if (NgnStringUtils.isNullOrEmpty(entity.getMessageId())) {
                String serverId = RdsContext.getHttpClientService().obtainMessageId();
                entity.setMessageId(serverId);
            }

            value.put(KEY_MESSAGE_ID, entity.getMessageId());
            value.put(KEY_DIALOG_ID, entity.getDialogId());
            value.put(KEY_SENDER, entity.getSender());
            value.put(KEY_SENDER_NAME, entity.getSender_name());
            value.put(KEY_SENDER_HEADER_IMG, entity.getSender_headimg());
            value.put(KEY_RECEIVER, entity.getReceiver());
            value.put(KEY_RECEIVER_NAME, entity.getReceiver_name());
            value.put(KEY_RECEIVER_HEAD_IMG, entity.getReceiver_headimg());
            value.put(KEY_CREATE_TIME, entity.getCreatetime());
            value.put(KEY_CREATE_TIME_STR, entity.getCreatetime_str());
            value.put(KEY_CONTENT, entity.getContent());
            value.put(KEY_CONTENT_TYPE, entity.getContent_type());
            value.put(KEY_DURATION, entity.getDuration());
            value.put(KEY_PLACEHOLDER_IMG, entity.getPlaceHolderImg());
            // New rows always start with the unread column at 0, whatever the entity holds.
            value.put(KEY_UNREAD, 0);
            value.put(KEY_SEND_STATE, entity.getSendState());
            value.put(KEY_IS_GROUP, entity.getIs_group());
            value.put(KEY_GROUP_ID, entity.getGroupId());
            value.put(KEY_GROUP_NAME, entity.getGroupName());
            value.put(KEY_FILE_LOCAL_PATH, entity.getFileLocalPath());

            value.put(KEY_MESSAGE_OWNER, entity.getOwner());

            data.add(value);
        }
        // Uses SQLite replace, so a message whose ID already exists replaces the whole old row,
        // all within one transaction; an empty list returns false.
        return NgnDbHelper.getInstance().insertOrUpdate(getTableName(), data);
    }


    @Override
    public boolean update(NgnChatMessage entity) {
        ContentValues values = new ContentValues();
        // The updated columns leave out dialogId, createTime_str and owner, so those keep their
        // stored values.
        values.put(KEY_MESSAGE_ID, entity.getMessageId());
        values.put(KEY_SENDER, entity.getSender());
        values.put(KEY_SENDER_NAME, entity.getSender_name());
        values.put(KEY_SENDER_HEADER_IMG, entity.getSender_headimg());
        values.put(KEY_RECEIVER, entity.getReceiver());
        values.put(KEY_RECEIVER_NAME, entity.getReceiver_name());
        values.put(KEY_RECEIVER_HEAD_IMG, entity.getReceiver_headimg());
        values.put(KEY_CREATE_TIME, entity.getCreatetime());
        values.put(KEY_CONTENT, entity.getContent());
        values.put(KEY_CONTENT_TYPE, entity.getContent_type());
        values.put(KEY_DURATION, entity.getDuration());
        values.put(KEY_PLACEHOLDER_IMG, entity.getPlaceHolderImg());
        values.put(KEY_UNREAD, entity.hasRead() ? 1 : 0);
        values.put(KEY_IS_GROUP, entity.getIs_group());
        values.put(KEY_GROUP_ID, entity.getGroupId());
        values.put(KEY_GROUP_NAME, entity.getGroupName());
        values.put(KEY_SEND_STATE, entity.getSendState());
        values.put(KEY_FILE_LOCAL_PATH, entity.getFileLocalPath());

        // Matches the row by messageId bound as a parameter; String.valueOf turns a null ID into
        // the text "null". Returns true whenever no exception occurs, even if no row matched.
        String whereCause = String.format(" %s=?", KEY_MESSAGE_ID);
        return NgnDbHelper.getInstance().update(getTableName(), values, whereCause,
                new String[]{String.valueOf(entity.getMessageId())});
    }

    @Override
    public boolean update(String column, Object value, String where) {
        // Sets one column to value.toString() for the rows that match where, which must carry its
        // own WHERE keyword.
        return NgnDbHelper.getInstance().update(getTableName(), column, value, where);
    }
}
