/*
 * Holds a table's name and its CREATE TABLE text, and derives the column list by parsing that
 * text. unwrapParentheses cuts out the part between the outermost parentheses, parseColumns splits
 * it at commas, and ColumnInfo.parse turns each piece into a name, a type and the remaining words.
 * getColumns caches that list on first use. isSameDefinition compares two schemas by their column
 * text ignoring case, while equals and hashCode use the exact name and SQL.
 */
package com.bravotro.common.core.integration.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableSchema {
    public String name;
    public String createSql;
    /**
     * Filled lazily by getColumns, and not part of equals or hashCode.
     */
    private List<ColumnInfo> columns;

    public TableSchema(String name, String sql) {
        this.name = name;
        this.createSql = sql;
    }

    public static String unwrapParentheses(final String str) {
        // Uses the first '(' and the last ')', so any inner parentheses stay in the result. For
        // example, "T(a TEXT,b INTEGER);" yields "a TEXT,b INTEGER". If either character is
        // absent, the input comes back unchanged.
        int startIndex = str.indexOf('(');
        int endIndex = str.lastIndexOf(')');
        return startIndex >= 0 && endIndex >= 0 ? str.substring(startIndex + 1, endIndex) : str;
    }

    public static List<ColumnInfo> parseColumns(String createSql) {
        List<ColumnInfo> result = null;
        // Each comma starts a new piece. Pieces that ColumnInfo.parse rejects are dropped, so the
        // list may be shorter than the number of pieces.
        String[] strings = unwrapParentheses(createSql).split(",");
        if (strings.length > 0) {
            result = new ArrayList<>(strings.length);
            for (String item : strings) {
                ColumnInfo info = ColumnInfo.parse(item);
                if (info != null) {
                    result.add(info);
                }
            }
        }

        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    public List<ColumnInfo> getColumns() {
        // An empty cached list counts as not yet parsed, so SQL that yields no columns is parsed
        // again on every call. With a null createSql the result is an immutable empty list.
        if (columns == null || columns.size() == 0) {
            if (createSql != null) {
                columns = parseColumns(createSql);
            }
        }
        return columns == null ? Collections.<ColumnInfo>emptyList() : columns;
    }


    public boolean isSameDefinition(TableSchema table) {
        // Only the text between the parentheses is compared, so table names and the CREATE TABLE
        // prefix are ignored, while spacing and column order still matter. Both createSql values
        // must be non-null.
        String localCreateSql = unwrapParentheses(this.createSql);
        String remoteCreateSql = unwrapParentheses(table.createSql);

        return localCreateSql.toUpperCase().equals(remoteCreateSql.toUpperCase());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a TableSchema.
        if (o == null || TableSchema.class != o.getClass()) return false;

        TableSchema ts = (TableSchema) o;

        if (name != null ? !name.equals(ts.name) : ts.name != null)
            return false;
        return createSql != null ? createSql.equals(ts.createSql) : ts.createSql == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (createSql != null ? createSql.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Table{" +
                "Name='" + name + '\'' +
                ", CreateSql='" + createSql + '\'' +
                ", mColumns=" + columns +
                '}';
    }


    public static class ColumnInfo {
        public String name;
        public String type;
        public String extra;

        public static ColumnInfo parse(String columnDefine) {
            ColumnInfo info = null;
            // strip leading spaces
            while (true){
                int splitIndex = columnDefine.indexOf(' ');
                if (splitIndex == 0)
                    columnDefine = columnDefine.substring(1);
                else
                    break;
            }
            // After stripping, the first space ends the name. A piece with no space, such as a
            // bare "id", or one that was all spaces gives -1, and null is returned. Example: "id
            // TEXT PRIMARY KEY" gives name id, type TEXT and extra "PRIMARY KEY", while "code
            // TEXT" gives type TEXT and a null extra.
            int splitIndex = columnDefine.indexOf(' ');
            if (splitIndex > 0) {
                info = new ColumnInfo();
                info.name = columnDefine.substring(0, splitIndex);
                String remaining = columnDefine.substring(splitIndex + 1);
                int secondSplitIndex = remaining.indexOf(' ');
                if (secondSplitIndex > 0) {
                    info.type = remaining.substring(0, secondSplitIndex);
                    info.extra = remaining.substring(secondSplitIndex + 1);
                } else {
                    info.type = remaining;
                }
            }
            return info;
        }

        public boolean isSameName(ColumnInfo info) {
            // Compares names only, case-sensitively; a null name never matches.
            return name != null && name.equals(info.name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ColumnInfo.class != o.getClass()) return false;

            ColumnInfo that = (ColumnInfo) o;

            // Two columns are equal when their name and type match. extra is ignored, so a change
            // of constraint alone does not make them differ.
            if (name != null ? !name.equals(that.name) : that.name != null)
                return false;
            return type != null ? type.equals(that.type) : that.type == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Column{" +
                    "Name='" + name + '\'' +
                    ", Type='" + type + '\'' +
                    ", Extra='" + extra + '\'' +
                    '}';
        }
    }
}
