/*
 * Writes each message through TruncatingFileLogger and then flushes, so each entry is pushed out
 * before emit returns.
 */
package app.logging;

import java.util.Date;

public class FlushingLogAppender extends TruncatingFileLogger {

    public FlushingLogAppender(LogLevel level, String file, String maxBytesDescriptor) {
        super(level, file, maxBytesDescriptor);
    }

    @Override
    protected void emit(LogLevel logLevel, Date date, String message) {
        super.emit(logLevel, date, message);
        flush();
    }

}
