package installation;

/**
 * Where the installation of a package or payload stands. UNDEFINED while the outcome is open;
 * listeners receive and keep the ordinal.
 */
public enum InstallStatus {
    UNDEFINED,
    SUCCESS,
    SUCCESS_WAIT_UNTIL_RESTART,
    FAILURE,
    PENDING_USER_ACTION,
    DEFERRED
}
