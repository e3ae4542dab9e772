/*
 * Builds one log line from pipe-terminated fields: thread name, level display, optional prefix,
 * the values of configured context keys that resolve to non-null, the message's string form, and
 * the throwable's full stack trace, ending with CRLF. The setters replace whole fields under the
 * lock, while format reads them without it.
 */
package app.logging;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class LogFormatter {
    private static final String LINE_SEPARATOR = "\r\n";

    private String prefix;
    private StringResolver context;

    private List<String> contextKeys = new ArrayList<>();

    private static String stackTraceToString(Throwable e) {
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(cw);
        e.printStackTrace(pw);
        return cw.toString();
    }

    public String format(LogLevel level, Object message, Throwable traceable) {
        StringBuilder builder = new StringBuilder();

        builder.append(Thread.currentThread().getName()).append('|');
        builder.append(level.getDisplay()).append('|');

        // Read once into a local so that a concurrent setPrefix cannot change it between the null
        // check and the append.
        final String prefix = this.prefix;
        if (prefix != null) {
            builder.append(prefix).append('|');
        }

        // Keys whose value is null are skipped, so the number of columns can vary from line to
        // line.
        if (context != null) {
            for (final String key : contextKeys) {
                final String value = context.get(key);
                if (value != null) {
                    builder.append(value).append('|');
                }
            }
        }

        if (message != null) {
            builder.append(message).append('|');
        }

        if (traceable != null) {
            builder.append(stackTraceToString(traceable)).append('|');
        }

        // Example: thread main, level display L, prefix P and message hi with no context or
        // throwable give main|L|P|hi| followed by CRLF.
        return builder.append(LINE_SEPARATOR).toString();
    }

    synchronized void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    synchronized void setContextKeys(final List<String> keys) {
        contextKeys = new ArrayList<>(keys);
    }

    synchronized void setContext(final StringResolver context) {
        this.context = context;
    }
}
