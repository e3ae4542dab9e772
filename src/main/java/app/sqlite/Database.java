package app.sqlite;

import java.util.Map;

/**
 * Represents API to the SQLite database.
 */
public interface Database extends Queryable {
    /**
     * Updates rows in the table, replacing on conflict.
     *
     * @param table         The name of table.
     * @param whereClause   The whereClause.
     * @param whereArgument Arguments for whereClause.
     * @param values        Values to inserted to the table.
     * @return The number of updated rows, or 0 if an error occurred.
     */
    int updateOrReplace(String table, Map<String, Object> values, String whereClause, String[] whereArgument);

    /**
     * Deletes rows from the table.
     *
     * @param table         The name of table.
     * @param whereClause   The whereClause.
     * @param whereArgument Arguments for whereClause.
     * @return The number of deleted rows.
     */
    int delete(String table, String whereClause, String[] whereArgument);

    /**
     * Executes the method inside a transaction. If an operation inside a transaction fails the method should throw
     * {@link TransactionException} in order to interrupt the transaction and return the database to its initial state.
     *
     * @param transaction Operations to be ran during the transaction.
     */
    void runTransaction(Transaction transaction);

    /**
     * Inserts or updates a row with the specified values.
     *
     * @param table          The name of table.
     * @param nullColumnHack Null column hack.
     * @param values         Values to inserted to the table.
     * @return The row ID of the newly inserted row, or -1 if an error occurred.
     */
    long insertOrReplace(String table, String nullColumnHack, Map<String, Object> values);

    /**
     * Executes the SQl script.
     *
     * @param sql SQL to execute.
     */
    void execSql(String sql);

    /**
     * Inserts a row with the specified values.
     *
     * @param table          The name of table.
     * @param nullColumnHack Null column hack.
     * @param values         Values to inserted to the table.
     * @return The row ID of the newly inserted row, or -1 if an error occurred.
     */
    long insert(String table, String nullColumnHack, Map<String, Object> values);

    /**
     * @return True if the database connections is open, false otherwise.
     */
    boolean isOpen();

    /**
     * Updates rows with specified values.
     *
     * @param table       The name of table.
     * @param whereClause Where clause.
     * @param whereArgs   Arguments for whereClause.
     * @param values      Values to inserted to the table.
     * @return Returns the number of changed rows.
     */
    int update(String table, Map<String, Object> values, String whereClause, String[] whereArgs);

    /**
     * Same as {@link #insertOrReplace(String, String, Map)}.
     */
    default long replace(String table, String nullColumnHack, Map<String, Object> values) {
        return insertOrReplace(table, nullColumnHack, values);
    }

    /**
     * @return True if there is an opened cursor or the database is in transaction, false otherwise.
     */
    boolean isInTransaction();
}
