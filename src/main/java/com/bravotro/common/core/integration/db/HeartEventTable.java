/*
 * Maps NgnLocation heartbeat records to and from a SQLite table through the NgnDbHelper singleton.
 * Write paths flatten each record into ContentValues keyed by the column constants. Read paths
 * open a cursor via getCursor, rebuild one NgnLocation per row, and always close the cursor.
 * Updates are matched on the creation-time column rather than the autoincrement id, which is never
 * written by this class.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.utils.NgnFileUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartEventTable implements IDataTable<NgnLocation> {
    public static final String KEY_ID = "id"; // primary key
    public static final String KEY_LOCAL_ACCOUNT = "account";
    public static final String KEY_LOCAL_CREATETIME = "createtime";
    public static final String KEY_LOCAL_LASTACTIVETIME = "lastactivetime";
    public static final String KEY_LOCAL_LAT = "lat";
    public static final String KEY_LOCAL_LON = "lng";
    public static final String KEY_LOCAL_SPEED = "speed";
    public static final String KEY_LOCAL_ID = "user_id";
    public static final String KEY_LOCAL_BATTERY = "battery";

    @Override
    public String getTableName() {
        return "HeartEventTable";
    }

    @Override
    public String createSql() {
        // Every column except the autoincrement id is TEXT. Numeric fields such as latitude, speed
        // and battery are stored as text and converted back when read.
        return TextUtils.concat("CREATE TABLE IF NOT EXISTS " + getTableName(), "("
                , KEY_ID, " INTEGER PRIMARY KEY AUTOINCREMENT,"
                , KEY_LOCAL_ACCOUNT, " TEXT,"
                , KEY_LOCAL_LAT, " TEXT,"
                , KEY_LOCAL_LON, " TEXT,"
                , KEY_LOCAL_SPEED, " TEXT,"
                , KEY_LOCAL_ID, " TEXT,"
                , KEY_LOCAL_BATTERY, " TEXT,"
                , KEY_LOCAL_CREATETIME, " TEXT,"
                , KEY_LOCAL_LASTACTIVETIME, " TEXT);").toString();
    }

    @Override
    public boolean insert(NgnLocation data) {
        RdsContext.logger().i("data.getLat()=" + data.getLat());
        ContentValues values = new ContentValues();
        values.put(KEY_LOCAL_ACCOUNT, data.getAccount());
        values.put(KEY_LOCAL_ID, data.getId());
        // Latitude and longitude are stored as their decimal text, for example 31.25 becomes
        // "31.25". The read path turns them back into doubles with getDouble.
        values.put(KEY_LOCAL_LAT, String.valueOf(data.getLat()));
        values.put(KEY_LOCAL_LON, String.valueOf(data.getLon()));
        values.put(KEY_LOCAL_SPEED, data.getSpeed());
        values.put(KEY_LOCAL_BATTERY, data.getBattery());
        values.put(KEY_LOCAL_CREATETIME, data.getCreatetime());
        values.put(KEY_LOCAL_LASTACTIVETIME, data.getLastActiveTime());
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean insert(List<NgnLocation> list) {
        List<ContentValues> values = new ArrayList<>(list.size());
        ContentValues value = null;
        for (NgnLocation data : list) {
            value = new ContentValues();
            value.put(KEY_LOCAL_ACCOUNT, data.getAccount());
            value.put(KEY_LOCAL_ID, data.getId());
            value.put(KEY_LOCAL_LAT, String.valueOf(data.getLat()));
            value.put(KEY_LOCAL_LON, String.valueOf(data.getLon()));
            value.put(KEY_LOCAL_SPEED, data.getSpeed());
            value.put(KEY_LOCAL_BATTERY, data.getBattery());
            value.put(KEY_LOCAL_CREATETIME, data.getCreatetime());
            value.put(KEY_LOCAL_LASTACTIVETIME, data.getLastActiveTime());
            values.add(value);
        }
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean update(NgnLocation data) {
        ContentValues values = new ContentValues();
        values.put(KEY_LOCAL_ACCOUNT, data.getAccount());
        values.put(KEY_LOCAL_ID, data.getId());
        values.put(KEY_LOCAL_LAT, String.valueOf(data.getLat()));
        values.put(KEY_LOCAL_LON, String.valueOf(data.getLon()));
        values.put(KEY_LOCAL_SPEED, data.getSpeed());
        values.put(KEY_LOCAL_BATTERY, data.getBattery());
        values.put(KEY_LOCAL_CREATETIME, data.getCreatetime());
        values.put(KEY_LOCAL_LASTACTIVETIME, data.getLastActiveTime());
        // Every row whose createtime text equals this record's creation time is overwritten with
        // all fields of data. If several rows share that time, all of them change.
        String selections = String.format(" %s='%s'", KEY_LOCAL_CREATETIME, data.getCreatetime());
        return NgnDbHelper.getInstance().update(getTableName(), values, selections, null);
    }

    @Override
    public boolean update(String keyLastActiveTime, Object createtime, String selections) {
        return NgnDbHelper.getInstance().update(getTableName(), keyLastActiveTime, createtime, selections);
    }

    @Override
    public boolean delete(String selections) {
        return NgnDbHelper.getInstance().delete(getTableName(), selections);
    }

    @Override
    public List<NgnLocation> get(String selections) {
        return null;
    }

    @Override
    public List<NgnLocation> get(String selections, String orderBy, String orderType, int limit, int offset) {
        List<NgnLocation> organizations = new ArrayList<>();
        final Cursor cursor = getCursor(selections, orderBy, orderType, limit, offset);
        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NgnLocation data = new NgnLocation();
                data.setAccount(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_ACCOUNT)));
                data.setId(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_ID)));
                // The lat and lng columns hold text; the cursor converts them to double when read.
                data.setLat(cursor.getDouble(cursor.getColumnIndex(KEY_LOCAL_LAT)));
                data.setLon(cursor.getDouble(cursor.getColumnIndex(KEY_LOCAL_LON)));
                data.setSpeed(cursor.getFloat(cursor.getColumnIndex(KEY_LOCAL_SPEED)));
                data.setBattery(cursor.getFloat(cursor.getColumnIndex(KEY_LOCAL_BATTERY)));
                // Long.valueOf throws on a null or non-numeric creation time. The catch below
                // stops the loop there, and the list keeps only the rows built so far.
                data.setCreatetime(Long.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_CREATETIME))));
                data.setLastActiveTime(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_LASTACTIVETIME)));
                organizations.add(data);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            RdsContext.logger().e("load organization table data error:" + e.toString());
        } finally {
            // Runs on success and on failure, so the cursor is released even when conversion
            // throws.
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
    public NgnLocation firstOrDefault(String selections) {
        List<NgnLocation> list = get(selections);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public NgnLocation firstOrDefault(String selections, String orderBy, String orderType) {
        // Returns the first element of the list built by the paged get, in the order the helper
        // applied; otherwise null.
        List<NgnLocation> list = get(selections, orderBy, orderType, 0, 0);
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
