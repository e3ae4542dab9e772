package audit;

@FunctionalInterface
public interface AuditSink {
    void log(AuditEvent auditEvent);
}
