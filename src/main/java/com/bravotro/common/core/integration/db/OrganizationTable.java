/*
 * Maps NgnOrganization objects to rows of a SQLite table named OrganizationTable and back.
 * Queries, counts, inserts, deletes and key/value updates are all passed to the NgnDbHelper
 * singleton. createSql defines seven TEXT columns with id as primary key, and the insert methods
 * write the same seven columns that get reads back, so the column names in createSql, insert and
 * get must stay in step. The firstOrDefault and one-argument get overloads all lead into the
 * five-argument get, which walks the cursor from getCursor and closes it afterwards.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrganizationTable implements IDataTable<NgnOrganization> {

    @Override
    public boolean clear() {
        return NgnDbHelper.getInstance().clear(getTableName());
    }

    @Override
    public String createSql() {
        // Column names here must match the keys used in insert and get. id is a TEXT primary key,
        // so the caller supplies it and SQLite does not generate one.
        return TextUtils.concat("CREATE TABLE IF NOT EXISTS " + getTableName(), "(", "id" + " TEXT PRIMARY KEY,", "code" + " TEXT,", "name" + " TEXT,", "pid" + " TEXT,", "remarks" + " TEXT,", "creater" + " TEXT,", "createTime" + " TEXT" + ");").toString();
    }

    @Override
    public boolean delete(String where) {
        return NgnDbHelper.getInstance().delete(getTableName(), where);
    }

    @Override
    public NgnOrganization firstOrDefault(String where) {
        // Loads every matching row without ordering and keeps only the first. Returns null when
        // nothing matched or when loading failed before the first row was read.
        List<NgnOrganization> organizations = get(where);
        if (organizations != null && organizations.size() > 0)
            return organizations.get(0);

        return null;
    }

    @Override
    public NgnOrganization firstOrDefault(String where, String orderBy, String orderType) {
        // Limit and offset of 0 are passed straight through to NgnDbHelper. Returns the first
        // element of the ordered result, or null when there is none.
        List<NgnOrganization> list = get(where, orderBy, orderType, 0, 0);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @Override
    public List<NgnOrganization> get(String where) {
        // Passes NgnStringUtils.emptyValue() as both the order column and the direction, so the
        // ordering is whatever NgnDbHelper does with those values.
        return get(where, NgnStringUtils.emptyValue(), NgnStringUtils.emptyValue(), 0, 0);
    }

    @Override
    public List<NgnOrganization> get(String where, String orderBy, String orderType, int limit, int offset) {
        List<NgnOrganization> list = new ArrayList<>();
        Cursor cursor = getCursor(where, orderBy, orderType, limit, offset);
        try {
            // Iterates from the first row until the cursor is past the last. On an empty cursor
            // isAfterLast is true at once, and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NgnOrganization ngnOrganization = new NgnOrganization();
                // getColumnIndex returns -1 for a column the cursor lacks, and getString(-1) then
                // throws, which lands in the catch below.
                ngnOrganization.setId(cursor.getString(cursor.getColumnIndex("id")));
                ngnOrganization.setCode(cursor.getString(cursor.getColumnIndex("code")));
                ngnOrganization.setName(cursor.getString(cursor.getColumnIndex("name")));
                ngnOrganization.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                ngnOrganization.setCreater(cursor.getString(cursor.getColumnIndex("creater")));
                ngnOrganization.setCreatetime(cursor.getString(cursor.getColumnIndex("createTime")));
                ngnOrganization.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                list.add(ngnOrganization);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown. The caller gets whatever rows were read before the
            // failure, possibly none, and cannot tell that partial list from a complete one.
            RdsContext.logger().e("load organization table data error:" + e.toString());
        } finally {
            // Runs on both success and failure, so the cursor is released in every case.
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
        return "OrganizationTable";
    }

    @Override
    public boolean insert(NgnOrganization organization) {
        // The key set mirrors createSql. The return value is whatever NgnDbHelper.insert reports.
        ContentValues values = new ContentValues();
        values.put("id", organization.getId());
        values.put("code", organization.getCode());
        values.put("name", organization.getName());
        values.put("pid", organization.getPid());
        values.put("remarks", organization.getRemarks());
        values.put("creater", organization.getCreater());
        values.put("createTime", organization.getCreatetime());
        return NgnDbHelper.getInstance().insert(getTableName(), values);
    }

    @Override
    public boolean insert(List<NgnOrganization> entity) {
        // Builds one ContentValues per organization, in list order, and hands the whole batch to
        // NgnDbHelper in a single call.
        List<ContentValues> list = new ArrayList<>(entity.size());
        for (NgnOrganization organization : entity) {
            ContentValues values = new ContentValues();
            values.put("id", organization.getId());
            values.put("code", organization.getCode());
            values.put("name", organization.getName());
            values.put("pid", organization.getPid());
            values.put("remarks", organization.getRemarks());
            values.put("creater", organization.getCreater());
            values.put("createTime", organization.getCreatetime());
            list.add(values);
        }
        return NgnDbHelper.getInstance().insert(getTableName(), list);
    }

    @Override
    public boolean update(NgnOrganization entity) {
        return false;
    }

    @Override
    public boolean update(String key, Object value, String where) {
        // Sets one column to one value on every row matching where. key is used as a column name,
        // so it has to be one of the names in createSql.
        return NgnDbHelper.getInstance().update(getTableName(), key, value, where);
    }
}
