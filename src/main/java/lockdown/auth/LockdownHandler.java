package lockdown.auth;

/**
 * Interface for handling lockdown-related operations.
 */
public interface LockdownHandler {
    /**
     * enabled carries the new state of the lockdown configuration.
     */
    void manageLockdownConfigChange(boolean enabled);

    void handleIdpConflict();

    void handleAzureConflict();

    /**
     * Initiates logout process.
     */
    void logout();
}
