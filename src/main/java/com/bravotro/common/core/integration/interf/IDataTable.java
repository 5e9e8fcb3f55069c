/*
 * Generic table access for rows of type T. Rows are inserted one at a time or as a list, updated
 * whole or by one column, deleted or cleared, and queried by condition strings, optionally with a
 * sort column, an order type, a limit and an offset. Write operations return a boolean.
 */
package com.bravotro.common.core.integration.interf;

import android.database.Cursor;

import java.util.List;

public interface IDataTable<T> extends IKeep {

    boolean insert(T item);
    boolean insert(List<T> list);

    boolean update(T item);
    boolean update(String column, Object newValue, String condition);

    boolean delete(String condition);

    boolean clear();

    List<T> get(String condition);
    /**
     * limit and offset page the rows, and getCursor below pages the same way.
     */
    List<T> get(String condition, String sort, String orderType, int limit, int offset);
    T firstOrDefault(String condition);
    T firstOrDefault(String condition, String sort, String orderType);


    long getCount(String condition);

    /**
     * Unlike get, this returns a raw Android Cursor, which the caller has to close when done.
     */
    Cursor getCursor(String condition, String sort, String orderType, int limit, int offset);


    /**
     * createSql and getTableName describe the table itself rather than its rows.
     */
    String createSql();
    String getTableName();
}
