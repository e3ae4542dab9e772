package app.migration;

/**
 * Queried before migration to decide whether it may continue.
 */
public interface DeviceOwnerChecker {

    /**
     * @return true if this application set as device owner
     */
    boolean isDeviceOwner() throws MigrationException;

    /**
     * @return true if the given package has already been set as device owner
     */
    boolean isAlreadyDeviceOwner(String packageName);
}
