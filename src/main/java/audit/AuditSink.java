/*
 * Single-method sink for audit events; record and logEvent are defaults that forward to log.
 */
package audit;

@FunctionalInterface
public interface AuditSink {
    void log(AuditEvent auditEvent);

    default void record(AuditEvent auditEvent) {
        log(auditEvent);
    }

    default void logEvent(AuditEvent auditEvent) {
        log(auditEvent);
    }
}
