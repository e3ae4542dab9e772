/*
 * Static helper that closes a RowCursor only when it is non-null and still open.
 */
package agent.storage;

import app.sqlite.RowCursor;

public final class Closeables {
    private Closeables() {
    }

    public static void closeIfOpen(RowCursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
