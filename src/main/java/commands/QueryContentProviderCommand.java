package commands;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.StringUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that queries a content provider from flag/value pairs and logs each result row as
 * comma-joined text. Usage is printed for help and after any FAILED result.
 */
public class QueryContentProviderCommand implements CommandRunner {
    private static final int QUERY_ARG_ONE = 1;
    private static final int QUERY_ARG_TWO_A = 2;
    private static final int QUERY_ARG_TWO_B = 2;
    private static final int QUERY_ARG_TWO_C = 2;
    public static final String NAME = "query_content_provider";
    static final String HELP_SHORT = "-h";
    static final String HELP_LONG = "--help";
    static final String TABLE_SHORT = "-t";
    static final String TABLE_LONG = "--table";
    static final String COLUMNS_SHORT = "-c";
    static final String COLUMNS_LONG = "--columns";
    static final String WHERE_SHORT = "-w";
    static final String WHERE_LONG = "--where";
    static final String PLACEHOLDER_SHORT = "-pa";
    static final String PLACEHOLDER_LONG = "--placeholder_arguments";
    static final String ORDER_BY_SHORT = "-ob";
    static final String ORDER_BY_LONG = "--order_by";
    private static final int UNUSED_ZERO = 0;
    private static final char LIST_SEPARATOR = ',';
    private static final String PATH_SEPARATOR = "/";
    private static final String CONTENT_PREFIX = "content://";
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryContentProviderCommand.class);
    /**
     * Used only to obtain the content resolver for the query.
     */
    private final Context context;

    @Inject
    public QueryContentProviderCommand(final Context context) {
        this.context = context;
    }

    /**
     * Executes a Query from a ScriptManager command
     *
     * @param queryArguments arguments for the Query
     * @return whether a Query was executed successfully
     */
    private ScriptResult executeQuery(final QueryArguments queryArguments) {
        // The table is checked before the URI is built, because concat throws on a null table.
        final ScriptResult result = validateTable(queryArguments);
        if (result == ScriptResult.OK) {
            return printCursor(queryProvider(queryArguments,
                    Uri.parse(CONTENT_PREFIX.concat(queryArguments.getTable()))));
        }
        return result;
    }

    /**
     * Converts a {@link Cursor} into a {@link List} of data {@link String}s
     *
     * @param cursor cursor for the query result
     * @return a collection of strings representing the information the cursor point is at
     */
    private static List<String> cursorToRows(final Cursor cursor) {
        // The first entry is a header of column names. Every entry ends with a trailing separator,
        // e.g. columns _id and name give "_id,name,".
        final List<String> rows = new ArrayList<>();
        final String[] columnNames = cursor.getColumnNames();
        final StringBuilder sb = new StringBuilder();
        for (final String columnName : columnNames) {
            sb.append(columnName).append(LIST_SEPARATOR);
        }
        rows.add(sb.toString());
        // The builder is cleared and reused for each row.
        sb.setLength(UNUSED_ZERO);

        // moveToFirst is false for an empty cursor, so then only the header entry is returned.
        if (cursor.moveToFirst()) {
            do {
                for (int i = UNUSED_ZERO; i < columnNames.length; i++) {
                    // A null from getString is appended as the text "null".
                    sb.append(cursor.getString(i)).append(LIST_SEPARATOR);
                }
                rows.add(sb.toString());
                sb.setLength(UNUSED_ZERO);
            } while (cursor.moveToNext());
        }

        return rows;
    }

    /**
     * @param args  arguments
     * @param index index to skip
     * @return String at argument
     */
    private static String valueAfter(final String[] args, final int index) {
        // Returns the element right after index, or null when index is the last position.
        final int desiredIndex = index + QUERY_ARG_ONE;
        if (desiredIndex < args.length) {
            return args[desiredIndex];
        } else {
            return null;
        }
    }

    /**
     * Logs the data from a {@link Cursor}
     *
     * @param cursor cursor for the query result
     */
    private static void logCursor(final Cursor cursor) {
        for (final String row : cursorToRows(cursor)) {
            LOGGER.info(row);
        }
    }

    /**
     * Prints the Query Usage
     */
    private static void printUsage() {
        LOGGER.info("QueryContentProviderCommand");
        LOGGER.info("");
        LOGGER.info("Usage:");
        LOGGER.info("  " + NAME + " (" + HELP_SHORT + " | " + HELP_LONG + ')');
        LOGGER.info("  " + NAME + " (" + TABLE_SHORT + " | " + TABLE_LONG + " <authority-and-path>)");
        LOGGER.info("       [" + COLUMNS_SHORT + " | " + COLUMNS_LONG + " <column> | <column>,<column>,...]");
        LOGGER.info("       [" + WHERE_SHORT + " | " + WHERE_LONG + " <clause>]");
        LOGGER.info("       [" + PLACEHOLDER_SHORT + " | " + PLACEHOLDER_LONG + " <argument> | <argument>,<argument>,...]");
        LOGGER.info("       [" + ORDER_BY_SHORT + " | " + ORDER_BY_LONG + " <clause>] ");
        LOGGER.info("");
        LOGGER.info("Options:");
        LOGGER.info("  " + HELP_SHORT + "  " + HELP_LONG);
        LOGGER.info("  Shows this screen");
        LOGGER.info("");
        LOGGER.info("  " + TABLE_SHORT + "  " + TABLE_LONG);
        LOGGER.info("  Authority and path parts of the URI, using the content:// scheme, for the content to retrieve. Must be defined.");
        LOGGER.info("");
        LOGGER.info("  " + COLUMNS_SHORT + "  " + COLUMNS_LONG);
        LOGGER.info("  A list of which columns to return. Elements must be separated with commas with no whitespaces.");
        LOGGER.info("  Skipping this option will return all columns, which is inefficient.");
        LOGGER.info("");
        LOGGER.info("  " + WHERE_SHORT + "  " + WHERE_LONG);
        LOGGER.info("  A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself).");
        LOGGER.info("  Skipping this option will return all rows for the given URI.");
        LOGGER.info("");
        LOGGER.info("  " + PLACEHOLDER_SHORT + " " + PLACEHOLDER_LONG);
        LOGGER.info("  You may include ?s in (" + WHERE_SHORT + " | " + WHERE_LONG + ") values, which will be replaced by the values ");
        LOGGER.info("  from (" + PLACEHOLDER_SHORT + " | " + PLACEHOLDER_LONG + "), in the order that they appear in the (" + WHERE_SHORT + " | " + WHERE_LONG + ").");
        LOGGER.info("");
        LOGGER.info("  " + ORDER_BY_SHORT + " " + ORDER_BY_LONG);
        LOGGER.info("  How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself).");
        LOGGER.info("  Skipping this option will use the default sort order, which may be unordered");
        LOGGER.info("");
    }

    /**
     * Parses the arguments from a ScriptManager command
     *
     * @param args the arguments from the command
     * @return the arguments in {@link QueryArguments} format
     */
    static QueryArguments parseArguments(final String[] args) {
        String table = null;
        String[] columns = null;
        String where = null;
        String[] placeholderArguments = null;
        String orderBy = null;

        // Options are read as flag/value pairs, stepping by two. A repeated flag keeps its last
        // value, and an unknown flag still consumes the element after it.
        for (int i = UNUSED_ZERO; i < args.length; i += QUERY_ARG_TWO_A) {
            final String arg = args[i];
            final String value = valueAfter(args, i);
            // Only a trailing flag with no element after it reaches here. It is skipped, not
            // failed.
            if (value == null) {
                LOGGER.warn("Skipping option '{}' because it has no values. Please read (" + HELP_SHORT + " | " + HELP_LONG + ") to specify arguments correctly.", arg);
                continue;
            }
            switch (arg) {
                case COLUMNS_SHORT:
                case COLUMNS_LONG:
                    columns = StringUtils.split(value, String.valueOf(LIST_SEPARATOR)).toArray(new String[0]);
                    break;
                case TABLE_SHORT:
                case TABLE_LONG:
                    table = value;
                    break;
                case WHERE_SHORT:
                case WHERE_LONG:
                    where = value;
                    break;
                case ORDER_BY_SHORT:
                case ORDER_BY_LONG:
                    orderBy = value;
                    break;
                case PLACEHOLDER_SHORT:
                case PLACEHOLDER_LONG:
                    placeholderArguments = StringUtils.split(value, String.valueOf(LIST_SEPARATOR)).toArray(new String[0]);
                    break;
                default:
                    LOGGER.warn("Unknown option declared: {}. Please read (" + HELP_SHORT + " | " + HELP_LONG + ") to specify arguments correctly.", args[i]);
            }
        }

        return new QueryArguments(table, columns, where, placeholderArguments, orderBy);
    }

    /**
     * Present log messages and prints the data within the {@link Cursor}
     *
     * @param cursor cursor to log from
     * @return result of operation
     */
    private static ScriptResult printCursor(final Cursor cursor) {
        // A null cursor comes from a failed or rejected query. Both it and an empty cursor only
        // log a warning, and every branch returns OK.
        if (cursor == null) {
            LOGGER.warn("Failed to retrieve cursor.");
        } else if (cursor.getCount() < 1) {
            LOGGER.warn("No data was found.");
            cursor.close();
        } else {
            try {
                logCursor(cursor);
            } finally {
                cursor.close();
            }
            return ScriptResult.OK;
        }
        return ScriptResult.OK;
    }

    /**
     * Queries a {@link android.content.ContentProvider} and returns a {@link Cursor} with the result
     *
     * @param queryArguments references to the query arguments
     * @param uri            the built content provider uri to query
     * @return The cursor with the data for this query (null if it failed, empty cursor if no data found)
     */
    private Cursor queryProvider(final QueryArguments queryArguments,
                                 final Uri uri) {
        LOGGER.debug("query({}, {}, {}, {}, {})", uri, Arrays.toString(queryArguments.getColumns()),
                queryArguments.getWhere(), Arrays.toString(queryArguments.getPlaceholderArguments()),
                queryArguments.getOrderBy());

        // Any exception from the resolver is logged and turned into null, which printCursor
        // reports.
        try {
            return context.getContentResolver().query(uri,
                    queryArguments.getColumns(),
                    queryArguments.getWhere(),
                    queryArguments.getPlaceholderArguments(),
                    queryArguments.getOrderBy());
        } catch (final Exception e) {
            LOGGER.warn("Exception while querying: ", e);
            return null;
        }
    }

    /**
     * Ensures at least the table name is specified
     *
     * @param args arguments from the command
     * @return {@link ScriptResult#OK} if there are at least two arguments; {@link ScriptResult#FAILED} otherwise
     */
    private static ScriptResult checkArgumentCount(final String[] args) {
        // Two elements are the minimum for one flag plus its value. Help alone is handled before
        // this check.
        if (args.length < QUERY_ARG_TWO_C) {
            LOGGER.error("At least table name needs to be specified.");
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    /**
     * Ensures table parameter is set and is set correctly for the Content Provider query operation.
     *
     * @param queryArguments the arguments from the query command
     * @return {@link ScriptResult#OK} if the table parameter is specified correctly;
     * {@link ScriptResult#FAILED} otherwise.
     */
    private static ScriptResult validateTable(final QueryArguments queryArguments) {
        if (queryArguments.getTable() == null) {
            LOGGER.error("At least table name needs to be specified.");
            return ScriptResult.FAILED;
        }
        // The table needs an authority and at least one path segment. "auth/items" splits into 2
        // parts and passes. "auth" or "auth/" gives 1 part, because split drops trailing empty
        // strings.
        if (queryArguments.getTable().split(PATH_SEPARATOR).length < QUERY_ARG_TWO_B) {
            LOGGER.error("Table name needs to be specified correctly. Use authority and path(-s) parts together.");
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    /**
     * Builds a URI then executes the query
     *
     * @param args extra arguments from Script Manager
     * @return the result of the command
     */
    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        LOGGER.debug("begin");
        ScriptResult result;
        // Help is recognised only as the sole argument. Alongside other arguments, "-h" is parsed
        // as an unknown option.
        if (args.length == QUERY_ARG_ONE && (HELP_LONG.equals(args[UNUSED_ZERO]) || HELP_SHORT.equals(args[UNUSED_ZERO]))) {
            printUsage();
            result = ScriptResult.OK;
        } else {
            result = checkArgumentCount(args);
            if (result == ScriptResult.OK) {
                result = executeQuery(parseArguments(args));
            }
        }
        // Both the argument count check and table validation lead here on failure.
        if (result == ScriptResult.FAILED) {
            printUsage();
        }
        LOGGER.debug("end");
        return result;
    }
}
