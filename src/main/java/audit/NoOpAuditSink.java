/*
 * Audit sink that discards every event after checking that it is not null.
 */
package audit;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpAuditSink implements AuditSink {
    @Inject
    public NoOpAuditSink() {
    }

    @Override
    public void log(AuditEvent auditEvent) {
        Intrinsics.checkNotNullParameter(auditEvent, "auditEvent");
    }
}
