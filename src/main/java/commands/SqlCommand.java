/*
 * Runs the command's arguments as one raw SQL query and logs every result row at debug level. Any
 * exception is logged and gives FAILED. The cursor is closed in finally, whether the query
 * succeeded or not.
 */
package commands;

import app.sqlite.RowCursor;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.database.DatabaseHelper;
import app.text.Joiner2;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__sql";
    private static final Logger LOG = LoggerFactory.getLogger(SqlCommand.class);

    private final DatabaseHelper connectionFactory;

    @Inject
    public SqlCommand(DatabaseHelper connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Reuses one builder, cleared for each row. Every column value is followed by two spaces, so
     * the values "a" and "b" log as "a  b  ".
     */
    private static void logRows(RowCursor cursor) {
        StringBuilder sb = new StringBuilder();

        while (cursor.moveToNext()) {
            sb.setLength(0);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                sb.append(cursor.getString(i));
                sb.append("  ");
            }
            LOG.debug("{}", sb.toString());
        }
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // {"SELECT", "*", "FROM", "t"} becomes "SELECT * FROM t". An empty array gives an empty
        // query string.
        String query = Joiner2.on(" ").join(arguments);
        RowCursor cursor = null;

        try {
            LOG.debug("SQL: {}", query);
            cursor = connectionFactory.getQueryable().rawQuery(query);
            logRows(cursor);
            return ScriptResult.OK;
        } catch (Exception e) {
            LOG.error("Failed", e);
            return ScriptResult.FAILED;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
