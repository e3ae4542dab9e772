package audit;

import java.util.Set;

public interface AuditLoggerConfig {
    boolean isEnabled();

    Set<qh.p_2<AuditCategory, Set<AuditOutcome>>> getEnabledCategories();

    /**
     * FileAuditLogWriter accepts only values from 1 MiB to 200 MiB.
     */
    int getMaxSize();

    void addListener(AuditConfigObserver auditConfigObserver);

    void removeListener(AuditConfigObserver auditConfigObserver);

    void update();
}
