package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

/**
 * Status codes specific for admin deactivation operations.
 */
public enum AdminDeactivationStatusCode {
    /**
     * This method is not supported.
     */
    NOT_SUPPORTED,
    /**
     * The application is not installed on the device
     */
    NOT_INSTALLED,
    /**
     * This method is not allowed to deactivate this admin application.
     */
    NOT_PERMITTED
}
