/*
 * Callback with no arguments, run after each reload of the audit settings.
 */
package audit;

public interface AuditConfigListener2 {
    void onConfigChanged();
}
