/*
 * Stores NgnUserEntity objects in a SQLite table named UserTable through the NgnDbHelper
 * singleton. Each row keeps selected entity fields in their own columns and the whole entity,
 * serialized by fastjson, in the extension column. Reading back uses only that JSON, so the
 * separate columns matter only to queries and updates that name them. id is an autoincrement row
 * key assigned by SQLite, while the entity's own id goes into userId, which update(entity) uses to
 * find rows. The KEY_ constants are the column names shared by createSql, insert, update and get.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserTable implements IDataTable<NgnUserEntity> {
    /**
     * Row key generated by SQLite. insert never sets it, and it does not hold the entity's id.
     */
    public static final String KEY_ID = "id";
    /**
     * Holds the entity's getId(). It has no UNIQUE constraint, so inserting the same user twice
     * gives two rows.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_NAME = "name";
    public static final String KEY_ORG_ID = "orgId";
    public static final String KEY_ORG_SCOPE = "scope";
    public static final String KEY_NOW_EXTENSION_STATUS = "now_extension_status";
    public static final String KEY_NOE_EXTENSION_STATE = "now_extension_state";
    public static final String KEY_PHONE = "phorex";
    public static final String KEY_NOW_ONLINE = "now_online";
    /**
     * Holds the full entity as a JSON string, and get rebuilds entities from this column alone.
     */
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_ORG_NAME = "orgName";

    @Override
    public boolean clear() {
        return NgnDbHelper.getInstance().clear(getTableName());
    }

    @Override
    public String createSql() {
        // The scope, extension status, online and extension state columns are INTEGER and the rest
        // are TEXT. Names here must match the ones written in insert and update.
        return TextUtils.concat("CREATE TABLE IF NOT EXISTS " + getTableName(),
                "(",
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,",
                KEY_USER_ID + " TEXT,",
                KEY_ACCOUNT + " TEXT,",
                KEY_NAME + " TEXT,",
                KEY_ORG_ID + " TEXT,",
                KEY_ORG_NAME + " TEXT,",
                KEY_ORG_SCOPE + " INTEGER,",
                KEY_NOW_EXTENSION_STATUS + " INTEGER,",
                KEY_NOW_ONLINE + " INTEGER,",
                KEY_NOE_EXTENSION_STATE + " INTEGER,",
                KEY_PHONE + " TEXT,",
                KEY_EXTENSION + " TEXT" + ");").toString();
    }

    @Override
    public boolean delete(String where) {
        return NgnDbHelper.getInstance().delete(getTableName(), where);
    }

    @Override
    public NgnUserEntity firstOrDefault(String where) {
        // Returns the first matching row without ordering, or null when none matched or loading
        // failed.
        List<NgnUserEntity> list = get(where);
        if (list != null && list.size() > 0)
            return list.get(0);

        return null;
    }

    @Override
    public NgnUserEntity firstOrDefault(String where, String orderBy, String orderType) {
        List<NgnUserEntity> list = get(where, orderBy, orderType, 0, 0);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @Override
    public List<NgnUserEntity> get(String where) {
        // Passes NgnStringUtils.emptyValue() as both the order column and the direction, with
        // limit and offset 0.
        return get(where, NgnStringUtils.emptyValue(), NgnStringUtils.emptyValue(), 0, 0);
    }

    @Override
    public List<NgnUserEntity> get(String where, String orderBy, String orderType, int limit, int offset) {
        List<NgnUserEntity> list = new ArrayList<>();
        Cursor cursor = getCursor(where, orderBy, orderType, limit, offset);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Only the JSON column is read. A row whose extension is null or empty is skipped,
                // so the list can hold fewer entities than the cursor has rows.
                String jsonStr = cursor.getString(cursor.getColumnIndex(KEY_EXTENSION));
                if (!NgnStringUtils.isNullOrEmpty(jsonStr))
                    list.add(JSON.parseObject(jsonStr, NgnUserEntity.class));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Logged, not rethrown, so the caller may get a partial list.
            RdsContext.logger().e("load user table data error:" + e.toString());
        } finally {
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
        return "UserTable";
    }

    @Override
    public boolean insert(NgnUserEntity userEntity) {
        ContentValues values = new ContentValues();
        // The entity's id goes into userId, not id, leaving id for SQLite to assign.
        values.put(KEY_USER_ID, userEntity.getId());
        values.put(KEY_ACCOUNT, userEntity.getAccount());
        values.put(KEY_NAME, userEntity.getName());
        values.put(KEY_ORG_ID, userEntity.getOrgid());
        values.put(KEY_ORG_NAME, userEntity.getOrgname());
        values.put(KEY_ORG_SCOPE, userEntity.getScope());
        values.put(KEY_NOW_EXTENSION_STATUS, userEntity.getNow_extension_status());
        values.put(KEY_PHONE, userEntity.getPhorex());
        values.put(KEY_NOW_ONLINE, userEntity.getNow_online());
        values.put(KEY_NOE_EXTENSION_STATE, userEntity.getNow_extension_state());
        // Serializes the whole entity, so extension duplicates the column values above, and it is
        // the only column get reads back.
        values.put(KEY_EXTENSION, JSON.toJSONString(userEntity));
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean insert(List<NgnUserEntity> list) {
        // Makes one ContentValues per entity in list order, with the same columns as the single
        // insert, and passes them to NgnDbHelper as one batch.
        List<ContentValues> repo = new ArrayList<>(list.size());
        for (NgnUserEntity entity : list) {
            ContentValues values = new ContentValues();
            values.put(KEY_USER_ID, entity.getId());
            values.put(KEY_ACCOUNT, entity.getAccount());
            values.put(KEY_NAME, entity.getName());
            values.put(KEY_ORG_ID, entity.getOrgid());
            values.put(KEY_NOW_EXTENSION_STATUS, entity.getNow_extension_status());
            values.put(KEY_ORG_NAME, entity.getOrgname());
            values.put(KEY_ORG_SCOPE, entity.getScope());
            values.put(KEY_PHONE, entity.getPhorex());
            values.put(KEY_NOW_ONLINE, entity.getNow_online());
            values.put(KEY_NOE_EXTENSION_STATE, entity.getNow_extension_state());
            values.put(KEY_EXTENSION, JSON.toJSONString(entity));
            repo.add(values);
        }
        return NgnDbHelper.getInstance().insert(getTableName(), repo);
    }

    @Override
    public boolean update(NgnUserEntity entity) {
        // Neither id nor userId is written. Every other column, including extension, is
        // overwritten on all rows with this userId.
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT, entity.getAccount());
        values.put(KEY_NAME, entity.getName());
        values.put(KEY_ORG_ID, entity.getOrgid());
        values.put(KEY_ORG_NAME, entity.getOrgname());
        values.put(KEY_ORG_SCOPE, entity.getScope());
        values.put(KEY_NOW_EXTENSION_STATUS, entity.getNow_extension_status());
        values.put(KEY_PHONE, entity.getPhorex());
        values.put(KEY_NOW_ONLINE, entity.getNow_online());
        values.put(KEY_NOE_EXTENSION_STATE, entity.getNow_extension_state());
        values.put(KEY_EXTENSION, JSON.toJSONString(entity));
        // Matches rows on userId, with sqlEscapeString quoting the value: id 42 gives "
        // userId='42'". If getId() returns null, String.valueOf yields the text null, and the
        // clause becomes userId='null'.
        String where = String.format(" %s=%s" , "userId", DatabaseUtils.sqlEscapeString(String.valueOf(entity.getId())));
        // The clause is already complete, so no selection arguments are passed.
        return NgnDbHelper.getInstance().update(getTableName(), values, where, null);
    }

    @Override
    public boolean update(String key, Object value, String where) {
        // Changes a single column and leaves the JSON in extension untouched, so get will not
        // reflect the change unless key is extension itself.
        return NgnDbHelper.getInstance().update(getTableName(), key, value, where);
    }
}
