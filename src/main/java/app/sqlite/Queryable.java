package app.sqlite;

/**
 * Declares API to query an entity.
 */
public interface Queryable {
    /**
     * Queries an entity.
     *
     * @param table         The name of table.
     * @param columns       The query columns.
     * @param where         The where condition.
     * @param selectionArgs Arguments for {@param where}.
     * @return A cursor holding the query result.
     */
    default RowCursor query(final String table, final String[] columns, final String where,
                            final String[] selectionArgs) {
        // Shorthand for a plain filtered query: no GROUP BY, HAVING or ORDER BY, and no LIMIT
        // because queryGrouped takes none. Every matching row comes back, in whatever order SQLite
        // returns them. Implementations inherit queryGrouped's handling, so in SqliteDatabase null
        // selectionArgs elements are rejected and failures give an empty cursor.
        return queryGrouped(table, columns, where, selectionArgs, null, null, null);
    }

    /**
     * Runs the query can return all columns.
     *
     * @param tableName     The name of entity to be queried.
     * @param columns       The columns to return.
     * @param selection     The where clause.
     * @param selectionArgs Argument for the where clause.
     * @param groupBy       How to group the result.
     * @param having        The condition for group result. Needs to be applied with {@param groupBy}.
     * @param orderBy       Sort order.
     * @param limit         Limit the result.
     * @return Returns a Cursor.
     */
    /**
     * Same as {@link #query(String, String[], String, String[])}.
     */
    default RowCursor queryRows(final String table, final String[] columns, final String where,
                                final String[] selectionArgs) {
        return query(table, columns, where, selectionArgs);
    }

    RowCursor queryAll(final String tableName, final String[] columns, final String selection,
                       final String[] selectionArgs, final String groupBy, final String having,
                       final String orderBy, final String limit);

    /**
     * Runs distinct query.
     *
     * @param tableName     The name of entity to be queried.
     * @param distinct      Set to true to do distinct query otherwise false will be passed.
     * @param columns       The Columns to return.
     * @param selection     The where clause.
     * @param selectionArgs Argument for the where clause.
     * @param groupBy       Group result.
     * @param having        The condition for group result. Needs to be applied with {@param groupBy}.
     * @param orderBy       Sort order.
     * @param limit         Limit the result.
     * @return Returns a Cursor.
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    RowCursor queryDistinct(final String tableName,
                            final boolean distinct,
                            final String[] columns,
                            final String selection,
                            final String[] selectionArgs,
                            final String groupBy,
                            final String having,
                            final String orderBy,
                            final String limit);


    /**
     * Runs the raw query.
     *
     * @param sql SQL to be executed.
     * @return Returns a Cursor.
     */
    RowCursor rawQuery(final String sql);

    /**
     * Runs the query grouping the result by entity columns.
     *
     * @param tableName     The name of entity to be queried.
     * @param columns       The Columns to return.
     * @param selection     The where clause.
     * @param selectionArgs Argument for the where clause.
     * @param groupBy       Group result.
     * @param having        The condition for group result. Needs to be applied with {@param groupBy}.
     * @param orderBy       Sort order.
     * @return Returns a Cursor.
     */
    RowCursor queryGrouped(final String tableName, final String[] columns, final String selection,
                           final String[] selectionArgs, final String groupBy, final String having,
                           final String orderBy);
}
