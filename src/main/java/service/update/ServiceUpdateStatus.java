/*
 * Named outcomes of a service update, from UNKNOWN and SUCCESS to several failure states.
 */
package service.update;

public enum ServiceUpdateStatus {
    UNKNOWN,
    SUCCESS,
    SERVICE_UPDATING,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    SERVICE_VERSION_UPDATE_REQUIRED,
    FAILED_TO_UPDATE,
    SERVICE_MISSING
}
