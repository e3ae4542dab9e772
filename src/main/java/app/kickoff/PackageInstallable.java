package app.kickoff;

/**
 * How the agent was started, read from the launching intent by
 * {@link StartupActivity.StartupFlagsParser}: by the installer (startedFrom 1) or by a migration
 * (startedFrom 2), after an upgrade (agentUpgraded), the package that started the migration and
 * who launched the screen (LAUNCH_FROM).
 */
public final class PackageInstallable {
    private final boolean startedByInstaller;
    private final boolean startedByMigration;
    private final boolean agentUpgraded;
    private final boolean startedByUpgrade;
    private final String originatingAgentPackage;
    private final String launchFrom;

    public PackageInstallable(boolean startedByInstaller, boolean startedByMigration, boolean agentUpgraded,
                              boolean startedByUpgrade, String originatingAgentPackage, String launchFrom) {
        this.startedByInstaller = startedByInstaller;
        this.startedByMigration = startedByMigration;
        this.agentUpgraded = agentUpgraded;
        this.startedByUpgrade = startedByUpgrade;
        this.originatingAgentPackage = originatingAgentPackage;
        this.launchFrom = launchFrom;
    }

    public boolean isStartedByInstaller() {
        return startedByInstaller;
    }

    public boolean isStartedByMigration() {
        return startedByMigration;
    }

    /** Any nonzero agentUpgraded extra. */
    public boolean isAgentUpgraded() {
        return agentUpgraded;
    }

    /** agentUpgraded equal to 1: started by the upgrade itself. */
    public boolean isStartedByUpgrade() {
        return startedByUpgrade;
    }

    public String getOriginatingAgentPackage() {
        return originatingAgentPackage;
    }

    public String getLaunchFrom() {
        return launchFrom;
    }
}
