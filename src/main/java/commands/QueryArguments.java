package commands;

/**
 * Holder for the parsed query options, filled by parseArguments. Each field is null when its
 * option was not given. The arrays are stored and returned as the same references, so callers
 * share them.
 */
class QueryArguments {
    private final String table;
    private final String[] columns;
    private final String where;
    private final String[] placeholderArguments;
    private final String orderBy;

    /**
     * The arguments for this command's data query
     *
     * @param table                references the table
     * @param columns              references the columns
     * @param where                references the where query string information
     * @param placeholderArguments references the placeholder arguments for the where clause
     * @param orderBy              references the order by clause
     */
    QueryArguments(final String table,
                   final String[] columns,
                   final String where,
                   final String[] placeholderArguments,
                   final String orderBy) {
        this.table = table;
        this.columns = columns;
        this.where = where;
        this.placeholderArguments = placeholderArguments;
        this.orderBy = orderBy;
    }

    /**
     * @return the columns
     */
    String[] getColumns() {
        return this.columns;
    }

    /**
     * @return the orderBy
     */
    String getOrderBy() {
        return this.orderBy;
    }

    /**
     * @return the placeholderArguments
     */
    String[] getPlaceholderArguments() {
        return this.placeholderArguments;
    }

    /**
     * @return the table
     */
    String getTable() {
        return this.table;
    }

    /**
     * @return the where
     */
    String getWhere() {
        return this.where;
    }
}
