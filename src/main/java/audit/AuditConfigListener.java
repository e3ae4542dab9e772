package audit;

import java.util.Map;

/**
 * Receives a map of the configuration values that have changed.
 */
@FunctionalInterface
public interface AuditConfigListener {
    /**
     * Called with the changed entries. ConfigChangeAuditor records them as one audit event.
     */
    void onConfigChanged(Map<String, String> diff);
}
