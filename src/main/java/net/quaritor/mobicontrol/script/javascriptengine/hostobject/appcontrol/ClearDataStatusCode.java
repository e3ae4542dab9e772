package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

/**
 * Status codes of the AppClearDataError errors that scripts receive when an application's data could not be cleared.
 */
public enum ClearDataStatusCode {
    NOT_INSTALLED,
    NOT_PERMITTED,
    NOT_SUPPORTED,
    UNKNOWN
}
