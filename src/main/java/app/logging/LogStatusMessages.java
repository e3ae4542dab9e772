/*
 * Maps LogManager status codes to readable text. messageFor returns the text for -1 for any
 * unlisted code. For example, messageFor(-5) gives "Unknown failure".
 */
package app.logging;

import android.util.SparseArray;

import app.util.SparseArrayBuilder;

public final class LogStatusMessages {

    static final SparseArray<String> MESSAGES = SparseArrayBuilder.of(
            -4, "Invalid log level",
            -3, "Invalid log type",
            -6, "I/O error",
            0, "Success",
            -2, "Caller is not authorized admin on a device",
            -1, "Unknown failure"
    );

    private LogStatusMessages() {
    }

    public static String messageFor(int statusCode) {
        return MESSAGES.get(statusCode, MESSAGES.get(-1));
    }
}
