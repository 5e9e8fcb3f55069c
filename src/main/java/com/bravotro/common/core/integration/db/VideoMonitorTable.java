/*
 * Persists NgnVideoMonitorEntity objects in a SQLite table named VideoMonitorTable through the
 * NgnDbHelper singleton, one column per entity field. id is a TEXT primary key supplied by the
 * entity, and it is also the key update(entity) matches on. Reads go through the five-argument
 * get, which copies each column back into a new entity, and the one-argument form sorts by name
 * ascending. The KEY_ constants tie together createSql, insert, update and get, so a renamed
 * column must change in all of them.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;
import com.bravotro.common.core.utils.NgnFileUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoMonitorTable implements IDataTable<NgnVideoMonitorEntity> {
    public static final String KEY_ID = "id";
    /**
     * Stored as INTEGER and read with getInt. The other monitor fields are TEXT and read with
     * getString.
     */
    public static final String KEY_MONITOR_TYPE = "type";
    public static final String KEY_MONITOR_NAME = "name";
    public static final String KEY_MONITOR_PARENT_ID = "parentDirectoryId";
    public static final String KEY_MONITOR_DEVICE_ID = "deviceID";
    public static final String KEY_MONITOR_STATUS = "status";
    public static final String KEY_MONITOR_TOP_DEVICE_ID = "topDeviceID";

    @Override
    public boolean clear() {
        return NgnDbHelper.getInstance().clear(getTableName());
    }

    @Override
    public String createSql() {
        // Builds CREATE TABLE IF NOT EXISTS VideoMonitorTable(id TEXT PRIMARY KEY,type
        // INTEGER,...,topDeviceID TEXT); and id must be supplied on insert.
        return TextUtils.concat("CREATE TABLE IF NOT EXISTS " + getTableName(),
                "(",
                KEY_ID + " TEXT PRIMARY KEY,",
                KEY_MONITOR_TYPE + " INTEGER,",
                KEY_MONITOR_NAME + " TEXT,",
                KEY_MONITOR_PARENT_ID + " TEXT,",
                KEY_MONITOR_DEVICE_ID + " TEXT,",
                KEY_MONITOR_STATUS + " TEXT,",
                KEY_MONITOR_TOP_DEVICE_ID + " TEXT" +
                ");").toString();
    }

    @Override
    public boolean delete(String where) {
        return NgnDbHelper.getInstance().delete(getTableName(), where);
    }

    @Override
    public NgnVideoMonitorEntity firstOrDefault(String where) {
        // Because get(where) orders by name, this returns the matching monitor whose name sorts
        // first, or null when none match or loading failed.
        List<NgnVideoMonitorEntity> list = get(where);
        if (list != null && list.size() > 0)
            return list.get(0);

        return null;
    }

    @Override
    public NgnVideoMonitorEntity firstOrDefault(String where, String orderBy, String orderType) {
        List<NgnVideoMonitorEntity> list = get(where, orderBy, orderType, 0, 0);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @Override
    public List<NgnVideoMonitorEntity> get(String where) {
        // The default order is the name column ascending, with limit and offset 0.
        return get(where, KEY_MONITOR_NAME, "ASC", 0, 0);
    }

    @Override
    public List<NgnVideoMonitorEntity> get(String where, String orderBy, String orderType, int limit, int offset) {
        List<NgnVideoMonitorEntity> list = new ArrayList<>();
        Cursor cursor = getCursor(where, orderBy, orderType, limit, offset);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NgnVideoMonitorEntity monitorEntity = new NgnVideoMonitorEntity();
                // Column indices are looked up by name on each row, so the column order in
                // createSql does not matter here. A missing column gives -1, and the read throws
                // into the catch.
                monitorEntity.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                monitorEntity.setName(cursor.getString(cursor.getColumnIndex(KEY_MONITOR_NAME)));
                monitorEntity.setDeviceID(cursor.getString(cursor.getColumnIndex(KEY_MONITOR_DEVICE_ID)));
                monitorEntity.setType(cursor.getInt(cursor.getColumnIndex(KEY_MONITOR_TYPE)));
                monitorEntity.setTopDeviceID(cursor.getString(cursor.getColumnIndex(KEY_MONITOR_TOP_DEVICE_ID)));
                monitorEntity.setParentDirectoryId(cursor.getString(cursor.getColumnIndex(KEY_MONITOR_PARENT_ID)));
                monitorEntity.setStatus(cursor.getString(cursor.getColumnIndex(KEY_MONITOR_STATUS)));
                list.add(monitorEntity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Logged, not rethrown, so the caller gets the monitors read before the failure.
            RdsContext.logger().e("load video monitor table data error:" + e.toString());
        } finally {
            // Runs on success and failure alike, so the cursor is always released.
            NgnFileUtil.closeQuietly(cursor);
        }
        return list;
    }

    @Override
    public long getCount(String where) {
        return NgnDbHelper.getInstance().getCount(getTableName(), where);
    }

    @Override
    public Cursor getCursor(String where, String orderBy, String orderType, int limit, int offset) {
        return NgnDbHelper.getInstance().get(getTableName(), where, orderBy, orderType, limit, offset);
    }

    @Override
    public String getTableName() {
        return "VideoMonitorTable";
    }

    @Override
    public boolean insert(NgnVideoMonitorEntity entity) {
        ContentValues values = new ContentValues();
        // id is written explicitly because the TEXT primary key is not generated. The return value
        // is NgnDbHelper's report of the insert.
        values.put(KEY_ID, entity.getId());
        values.put(KEY_MONITOR_TYPE, entity.getType());
        values.put(KEY_MONITOR_NAME, entity.getName());
        values.put(KEY_MONITOR_PARENT_ID, entity.getParentDirectoryId());
        values.put(KEY_MONITOR_DEVICE_ID, entity.getDeviceID());
        values.put(KEY_MONITOR_TOP_DEVICE_ID, entity.getTopDeviceID());
        values.put(KEY_MONITOR_STATUS, entity.getStatus());
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean insert(List<NgnVideoMonitorEntity> list) {
        // A null or empty list returns false without touching the database, so a false result here
        // does not mean a write failed.
        if (list == null || list.size() == 0)
            return false;
        List<ContentValues> repo = new ArrayList<>(list.size());
        // Makes one ContentValues per entity in list order, with the same columns as the single
        // insert, and sends them as one batch.
        for (NgnVideoMonitorEntity entity : list) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, entity.getId());
            values.put(KEY_MONITOR_TYPE, entity.getType());
            values.put(KEY_MONITOR_NAME, entity.getName());
            values.put(KEY_MONITOR_PARENT_ID, entity.getParentDirectoryId());
            values.put(KEY_MONITOR_DEVICE_ID, entity.getDeviceID());
            values.put(KEY_MONITOR_TOP_DEVICE_ID, entity.getTopDeviceID());
            values.put(KEY_MONITOR_STATUS, entity.getStatus());
            repo.add(values);
        }
        return NgnDbHelper.getInstance().insert(getTableName(), repo);
    }

    @Override
    public boolean update(NgnVideoMonitorEntity entity) {
        // id is not in the values, so the key is never changed. All other columns are overwritten
        // with the entity's current values, nulls included.
        ContentValues values = new ContentValues();
        values.put(KEY_MONITOR_TYPE, entity.getType());
        values.put(KEY_MONITOR_NAME, entity.getName());
        values.put(KEY_MONITOR_PARENT_ID, entity.getParentDirectoryId());
        values.put(KEY_MONITOR_DEVICE_ID, entity.getDeviceID());
        values.put(KEY_MONITOR_TOP_DEVICE_ID, entity.getTopDeviceID());
        values.put(KEY_MONITOR_STATUS, entity.getStatus());
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside, so id cam'1
        // gives " id='cam''1'". At most one row can match, since id is the primary key.
        String where = String.format(" %s=%s" , "id", DatabaseUtils.sqlEscapeString(String.valueOf(entity.getId())));
        return NgnDbHelper.getInstance().update(getTableName(), values, where, null);
    }

    @Override
    public boolean update(String key, Object value, String where) {
        // Sets a single column on every row matching where, and key is taken as the column name.
        return NgnDbHelper.getInstance().update(getTableName(), key, value, where);
    }
}
