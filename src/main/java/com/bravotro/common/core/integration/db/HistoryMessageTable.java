/*
 * Reuses MessageDataTable's behaviour but stores rows in the table named MessageDetailTable.
 */
package com.bravotro.common.core.integration.db;

public class HistoryMessageTable extends MessageDataTable{
    @Override
    public String getTableName() {
        return "MessageDetailTable";
    }
}
