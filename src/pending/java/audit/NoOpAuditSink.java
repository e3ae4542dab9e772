package audit;

import javax.inject.Inject;

import app.collections.t_2;

/**
 * Accepts every event and writes it nowhere.
 */
public final class NoOpAuditSink implements AuditSink {
    @Inject
    public NoOpAuditSink() {
    }

    @Override
    public void write(AuditEvent auditEvent) {
        t_2.f(auditEvent, "auditEvent");
    }
}
