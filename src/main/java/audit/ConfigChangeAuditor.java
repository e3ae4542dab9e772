/*
 * Turns a map of changed configuration values into one successful AUDIT_LOG_CONFIGURATION_CHANGE
 * audit event and passes it to an AuditSink. The sink comes from the injected Provider. It is
 * resolved on the first change and reused after that.
 */
package audit;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigChangeAuditor implements AuditConfigListener {
    private final Provider<AuditSink> auditLoggerProvider;
    private final Lazy lazyLogger;

    @Inject
    public ConfigChangeAuditor(Provider<AuditSink> auditLoggerProvider) {
        Intrinsics.checkNotNullParameter(auditLoggerProvider, "auditLoggerProvider");
        this.auditLoggerProvider = auditLoggerProvider;
        // Deferring the provider call means no sink is obtained unless a change arrives.
        this.lazyLogger = LazyKt.lazy(() -> provideLogger(this));
    }

    private static final AuditSink provideLogger(ConfigChangeAuditor auditor) {
        return auditor.auditLoggerProvider.get();
    }

    private final AuditSink getAuditLogger() {
        Object value = lazyLogger.getValue();
        return (AuditSink) value;
    }

    @Override
    public void onConfigChanged(Map<String, String> diff) {
        Intrinsics.checkNotNullParameter(diff, "diff");
        // Entries are joined with the default separator and formatting
        String details = "Configuration changed: " + CollectionsKt.joinToString(diff.entrySet(), ", ", "", "", -1, "...", null);
        // Mask 1 with a null date stamps the event with the current time.
        AuditEvent audit = new AuditEvent(null, AuditEventType.AUDIT_LOG_CONFIGURATION_CHANGE, AuditOutcome.SUCCESS, details, 1, null);
        getAuditLogger().log(audit);
    }
}
