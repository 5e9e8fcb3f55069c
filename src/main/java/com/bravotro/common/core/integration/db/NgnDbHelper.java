/*
 * Opens and versions the app's SQLite database "RdsDataBase" through a lazily created singleton,
 * and gives the table classes shared helpers for query, count, insert, replace, update, delete and
 * clear. The constructor registers the known IDataTable implementations, and onCreate runs each
 * one's createSql. onUpgrade brings the stored schema in line with those statements: it creates
 * new tables, rebuilds changed ones and copies their shared columns across, then drops tables that
 * are no longer registered. onDowngrade drops everything and recreates it, so all rows are lost.
 * Writes mostly go through the cached handle from getDatabase, while other methods open handles
 * with getReadableDatabase or getWritableDatabase; most methods catch errors and report them as
 * false, 0 or empty results.
 */
package com.bravotro.common.core.integration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.TableSchema.ColumnInfo;
import com.bravotro.common.core.integration.interf.IDataTable;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NgnDbHelper extends SQLiteOpenHelper implements IKeep {
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so that other
     * threads see a fully built helper.
     */
    private static volatile NgnDbHelper instance;
    /**
     * Cached writable handle filled in by getDatabase; it stays null if opening failed.
     */
    private SQLiteDatabase db;
    /**
     * Tables registered in the constructor are keyed by class name, while those added through
     * addTable are keyed by getTableName, so the getters below find only the
     * constructor-registered tables.
     */
    private Map<String, IDataTable> tables;
    // 建表语句前缀
    public static final String CREATE_TABLE_PREFIX = "CREATE TABLE IF NOT EXISTS ";
    // 整型字段
    public static final String DATA_TYPE_INTEGER = " INTEGER,";
    /**
     * The _SUF variants close both the column list and the statement, for use on a table's last
     * column.
     */
    public static final String DATA_TYPE_INTEGER_SUF = " INTEGER);";
    // 字符串字段
    public static final String DATA_TYPE_TEXT = " TEXT,";
    public static final String DATA_TYPE_TEXT_SUF = " TEXT);";

    // 浮点字段
    public static final String DATA_TYPE_REAL = " REAL,";

    NgnDbHelper(Context context) {
        // Version 14: raising this number makes SQLiteOpenHelper call onUpgrade on the next open,
        // and lowering it makes it call onDowngrade.
        super(context, "RdsDataBase", null, 14);
        tables = new HashMap<>();
        tables.put(HistoryEventTable.class.getName(), new HistoryEventTable());
        tables.put(OrganizationTable.class.getName(), new OrganizationTable());
        tables.put(UserTable.class.getName(), new UserTable());
        tables.put(MessageDataTable.class.getName(), new MessageDataTable());
        tables.put(HistoryMessageTable.class.getName(), new HistoryMessageTable());
        tables.put(HeartEventTable.class.getName(), new HeartEventTable());
        tables.put(VideoMonitorTable.class.getName(), new VideoMonitorTable());
    }

    /**
     * Builds "(a,b)" from columns a and b by appending each name and a comma, then removing the
     * trailing comma; returns null for a null or empty list, so copyData skips the copy.
     */
    private static String formatColumns(List<ColumnInfo> columns) {
        if (columns == null || columns.size() == 0) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (ColumnInfo ci : columns) {
            sb.append(ci.name);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    private Map<String, TableSchema> readTables(SQLiteDatabase db) {
        // Reads the name and the stored CREATE statement of every table in the file, including
        // Android and SQLite bookkeeping tables.
        Cursor cursor = db.query("sqlite_master",
                new String[]{"name", "sql"},
                "type='table'",
                null, null, null, null);
        Map<String, TableSchema> tables = null;
        if (cursor.getCount() > 0) {
            tables = new HashMap<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TableSchema schema = new TableSchema(cursor.getString(0), cursor.getString(1));
                tables.put(schema.name, schema);
            }
        }
        cursor.close();
        // Returns an empty map rather than null when no table exists.
        return tables == null ? Collections.<String, TableSchema>emptyMap() : tables;
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE " + tableName);
    }

    private void renameTable(SQLiteDatabase db, String oldName, String newName) {
        db.execSQL("ALTER TABLE " + oldName + " RENAME TO " + newName);
    }

    private void dropTables(SQLiteDatabase db, Collection<TableSchema> tables) {
        for (TableSchema table : tables) {
            // Names that start with ANDROID or SQLITE in any letter case, such as
            // android_metadata, are kept because they belong to the platform or to SQLite.
            if (table.name.toUpperCase().startsWith("ANDROID")
                    || table.name.toUpperCase().startsWith("SQLITE")) {
                continue;
            }
            dropTable(db, table.name);
        }
    }

    private void copyData(SQLiteDatabase db, List<ColumnInfo> columns,
                          String fromTableName, String toTableName) {
        String format = formatColumns(columns);
        if (TextUtils.isEmpty(format)) {
            return;
        }
        // For columns a and b copied from "x_tmp" into "x", this runs "INSERT INTO x(a,b) SELECT
        // a,b FROM x_tmp"; substring strips the parentheses for the SELECT list.
        db.execSQL("INSERT INTO " + toTableName + format + " SELECT " + format
                .substring(1, format.length() - 1) + " FROM " + fromTableName);
    }

    public static NgnDbHelper getInstance() {
        // The first check avoids locking once the helper exists, and the second, inside the lock,
        // stops two threads from building two helpers; the helper uses the context from
        // RdsContext.
        if (instance == null) {
            synchronized (NgnDbHelper.class) {
                if (instance == null) {
                    instance = new NgnDbHelper(RdsContext.getContext());
                }
            }
        }
        return instance;
    }

    public IDataTable addTable(IDataTable table) {
        // Creates the table at once on the open database and registers it under its table name; a
        // null table, or a name already in the map, is returned unchanged without running any SQL.
        if (table != null && !tables.containsKey(table.getTableName())) {
            getDatabase().execSQL(table.createSql());
            tables.put(table.getTableName(), table);
        }
        return table;
    }

    public boolean clear(String tableName) {
        // Returns false for unknown names before issuing "DELETE from 'name'", which removes all
        // rows and keeps the table.
        if (!isExist(tableName)) {
            return false;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL(String.format("DELETE from '%s'", tableName));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean delete(String tableName, String whereCause,
                          String... whereArgs) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // whereCause is the condition without WHERE, with its ? placeholders filled from
            // whereArgs, and a null clause deletes every row. Returns true only when at least one
            // row was deleted.
            int delete_state = db.delete(tableName, whereCause, whereArgs);
            if (delete_state > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean deleteDBByName(String dbName) {
        try {
            // Removes the named database file through the application context.
            return RdsContext.getContext().deleteDatabase(dbName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean execSQL(String sql, String where) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Here where is passed without the keyword, which this method adds as "  WHERE ";
            // returns true when execSQL does not throw.
            if (where != null && where.length() > 0) {
                sql = sql + "  WHERE " + where;
            }
            db.execSQL(sql);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public Cursor get(String tableName, String where, String orderBy,
                      String orderType, int limit, int offset) {
        SQLiteDatabase db = getReadableDatabase();
        // Builds, for example, "SELECT * from T WHERE a=1 ORDER BY createTime desc limit 20
        // offset  40". where is inserted after one space, so it must contain its own WHERE, and
        // orderType is appended as given. Exceptions reach the caller, which owns the returned
        // cursor and must close it.
        String final_sql = String.format("SELECT * from %s", tableName);
        String whereCause = TextUtils.isEmpty(where) ? null : " " + where;
        String orderBySql = TextUtils.isEmpty(orderBy) ? null : String.format(
                " ORDER BY %s %s", orderBy, orderType);
        // A LIMIT clause is added when either limit or offset is nonzero; when both are zero, all
        // rows are returned.
        String limitSql = (limit == 0 && offset == 0) ? null : String.format(
                " limit %s  offset  %s", String.valueOf(limit),
                String.valueOf(offset));
        final_sql += TextUtils.isEmpty(whereCause) ? "" : whereCause;
        final_sql += TextUtils.isEmpty(orderBySql) ? "" : orderBySql;
        final_sql += TextUtils.isEmpty(limitSql) ? "" : limitSql;
        return db.rawQuery(final_sql, null);
    }

    /**
     * Keeps the columns of destColumns whose name also appears in sourceColumns, in destColumns
     * order. Each matched source column is removed from the working copy, so it pairs with only
     * one destination column. For old columns (a,b,c) and new (a,c,d), the result is (a,c). Both
     * input lists are copied, so the callers' lists stay unchanged.
     */
    public List<ColumnInfo> getCommonColumn(List<ColumnInfo> destColumns, List<ColumnInfo> sourceColumns) {

        List<ColumnInfo> newDestColumns = new ArrayList<>(destColumns);
        List<ColumnInfo> newSourceColumns = new ArrayList<>(sourceColumns);

        boolean contains = false;
        for (Iterator<ColumnInfo> ite = newDestColumns.iterator(); ite.hasNext(); ) {
            ColumnInfo dest = ite.next();
            contains = false;
            for (Iterator<ColumnInfo> iteSource = newSourceColumns.iterator(); iteSource.hasNext(); ) {
                ColumnInfo source = iteSource.next();
                if (dest.isSameName(source)) {
                    iteSource.remove();
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                ite.remove();
            }
        }
        return newDestColumns;
    }


    /**
     * @param tableName 获取table总数
     * @param where     where后面的条件
     */
    public long getCount(String tableName, String where) {
        long count = 0;
        Cursor cursor = null;
        try {
            // 获得可读数据库
            SQLiteDatabase db = getReadableDatabase();
            // where is appended after two spaces and must carry its own WHERE keyword; on any
            // error the count stays 0.
            String sql = String.format("select count(*) from %s", tableName);
            if (!TextUtils.isEmpty(where)) {
                sql = sql + "  " + where;
            }
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor when the query failed before reaching the close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public SQLiteDatabase getDatabase() {
        // Opens the writable database once and reuses it. If opening throws, the error is printed,
        // db stays null, and the next call tries again.
        if (db == null) {
            synchronized (NgnDbHelper.class) {
                if (db == null) {
                    try {
                        db = getWritableDatabase();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

    public IDataTable<NgnLocation> getHeartEventTable() {
        // These getters look up by class name, matching the constructor's keys; the generic cast
        // is unchecked because the map holds raw IDataTable values.
        return tables.get(HeartEventTable.class.getName());
    }

    public IDataTable<NgnHistoryEvent> getHistoryEventTable() {
        return tables.get(HistoryEventTable.class.getName());
    }

    public IDataTable<NgnChatMessage> getHistoryMessageTable() {
        return tables.get(HistoryMessageTable.class.getName());
    }

    public IDataTable<NgnChatMessage> getMessageDataTable() {
        return tables.get(MessageDataTable.class.getName());
    }

    public IDataTable<NgnOrganization> getOrganizationTable() {
        return tables.get(OrganizationTable.class.getName());
    }

    public IDataTable<NgnUserEntity> getUserTable() {
        return tables.get(UserTable.class.getName());
    }

    public IDataTable<NgnVideoMonitorEntity> getVideoMonitorTable() {
        return tables.get(VideoMonitorTable.class.getName());
    }

    public boolean insert(String tableName, ContentValues values) {
        try {
            long row_id = 0;
            // A null or empty ContentValues returns false without touching the database;
            // SQLiteDatabase.insert reports failure as -1 rather than throwing, hence the check
            // below.
            if (values != null && values.size() != 0) {
                row_id = getDatabase().insert(tableName, "", values);
            } else {
                return false;
            }
            if (row_id != -1) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean insert(String tableName, List<ContentValues> values) {
        if (TextUtils.isEmpty(tableName) || values.size() == 0) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        // All rows share one transaction, and without setTransactionSuccessful, endTransaction
        // rolls back, so any exception discards the whole batch and returns false. A true result
        // only means no exception was thrown, because insert reports a failed row as -1.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(tableName, "", value);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
        return true;
    }

    public boolean insertOrUpdate(String tableName, ContentValues values) {
        try {
            long row_id = 0;
            if (values != null && values.size() != 0) {
                // replace deletes any row that conflicts on a primary key or unique column and
                // inserts the new one, so columns missing from values fall back to their defaults.
                row_id = getDatabase().replace(tableName, "", values);
            } else {
                return false;
            }
            if (row_id != -1) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean insertOrUpdate(String tableName, List<ContentValues> values) {
        if (TextUtils.isEmpty(tableName) || values.size() == 0) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        // Follows the same transaction pattern as the batch insert: any exception rolls back the
        // whole batch, and an empty list or empty table name returns false first.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.replace(tableName, "", value);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
        return true;
    }

    public boolean isExist(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        boolean isExist = false;
        // Matches any sqlite_master entry with this name, so an index, view or trigger with that
        // name also counts; returns false on error.
        String sql = "select * from sqlite_master where name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{tableName});
            if (cursor.getCount() != 0) {
                isExist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each registered table's CREATE statement on a newly created database file.
        if (tables != null && tables.size() != 0) {
            for (IDataTable table : tables.values()) {
                db.execSQL(table.createSql());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table except the bookkeeping ones and recreates the registered tables, so
        // all stored rows are lost.
        dropTables(db, readTables(db).values());
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String TMP_EXT = "_tmp";
        // Existing tables, keyed by name; any entries still here after the loop are tables with no
        // registered class.
        Map<String, TableSchema> sourceTables = readTables(db);
        List<TableSchema> targetTables = new ArrayList<>();

        if (tables != null) {
            for (Map.Entry<String, IDataTable> entry : tables.entrySet()) {
                IDataTable table = entry.getValue();
                String sql = table.createSql();
                targetTables.add(new TableSchema(table.getTableName(), sql));
            }
        }

        for (TableSchema table : targetTables) {
            TableSchema existsTable = sourceTables.get(table.name);
            if (existsTable == null) {
                // A registered table that is missing from the file is created as it stands.
                db.execSQL(table.createSql);
            } else {
                // Removed before the sameness check, so an unchanged table is not dropped by the
                // final dropTables call.
                sourceTables.remove(table.name);
                if (existsTable.isSameDefinition(table)) {
                    continue;
                }
                String tmpName = table.name + TMP_EXT;
                // The old table is renamed first so the new CREATE does not collide with the
                // existing name. Common columns are then copied from the renamed table, and the
                // renamed table is dropped.
                renameTable(db, existsTable.name, tmpName);
                db.execSQL(table.createSql);
                // getCommonColumn receives the old columns first, so only old columns still
                // present in the new definition are copied, and new columns get their defaults.
                copyData(db, getCommonColumn(existsTable.getColumns(), table.getColumns()), tmpName,
                        table.name);
                dropTable(db, tmpName);
            }
        }
        // Drops tables that exist in the file but belong to no registered class, skipping names
        // that start with android or sqlite.
        dropTables(db, sourceTables.values());
    }

    public boolean update(String tableName, ContentValues values,
                          String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Returns true whenever no exception is thrown, including when no row matches.
            db.update(tableName, values, whereClause, whereArgs);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean update(String tableName, String updateKey, Object value, String where) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Produces, for example, "UPDATE T SET unread=? WHERE messageId='m1'", with
            // value.toString() bound to the placeholder. where is appended as given and must
            // contain its own WHERE; a null value throws inside the try, and the method returns
            // false.
            String sql = String.format("UPDATE %s SET %s=? %s",
                    tableName, updateKey, where);
            db.execSQL(sql, new Object[]{value.toString()});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
