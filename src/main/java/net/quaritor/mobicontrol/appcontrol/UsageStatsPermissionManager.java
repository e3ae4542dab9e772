package net.quaritor.mobicontrol.appcontrol;

/**
 * Whether the agent may read the usage statistics (foreground apps).
 */
public interface UsageStatsPermissionManager {

    boolean isGranted();
}
