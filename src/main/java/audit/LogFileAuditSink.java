/*
 * Audit writer that saves nothing: each event is only logged at error level as not saved to the
 * audit file. Its lifecycle methods do nothing.
 */
package audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;

public final class LogFileAuditSink implements AuditLogWriter {
    private final Logger logger = LoggerFactory.getLogger(LogFileAuditSink.class);

    @Override
    public void write(AuditEvent auditEvent) {
        Intrinsics.checkNotNullParameter(auditEvent, "auditEvent");
        this.logger.error("Couldn't save to Audit Log file this event: {}", auditEvent);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public void restart() {
    }
}
