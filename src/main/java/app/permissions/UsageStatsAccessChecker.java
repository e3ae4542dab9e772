/*
 * Declares isGranted and hasPermissionState, two boolean queries that take no input.
 */
package app.permissions;

public interface UsageStatsAccessChecker {
    boolean isGranted();

    boolean hasPermissionState();
}
