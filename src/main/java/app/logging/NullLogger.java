/*
 * Logger that discards every entry and ignores configuration, so its threshold stays at ERROR.
 */
package app.logging;

import java.util.Date;
import java.util.Map;

/**
 * Logger which does nothing.
 */
public class NullLogger extends BaseLogger {

    public NullLogger() {
        super(LogLevel.ERROR);
    }

    @Override
    void applyConfig(Map<String, Object> settings) {
    }

    @Override
    protected void emit(LogLevel level, Date date, String line) {
    }
}
