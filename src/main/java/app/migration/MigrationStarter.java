package app.migration;

public interface MigrationStarter {
    /**
     * Starts migration from the apk specified at {@code appPackageName}.
     *
     * @param appPackageName apk path
     */
    void startMigration(String appPackageName);
    /**
     * Delayed variant of startMigration that may throw before the migration starts.
     */
    void startMigrationAfter(String appPackageName, long afterSeconds) throws MigrationException2 ;
}
