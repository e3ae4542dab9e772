/*
 * Exposes audit settings (enabled flag, allowed outcomes per category, maximum size) plus listener
 * registration and an update call.
 */
package audit;

import java.util.Set;
import kotlin.Pair;

public interface AuditLoggerConfig {
    boolean isEnabled();

    Set<Pair<AuditCategory, Set<AuditOutcome>>> getEnabledCategories();

    int getMaxSize();

    void addListener(AuditConfigListener2 auditConfigObserver);

    void removeListener(AuditConfigListener2 auditConfigObserver);

    void update();
}
