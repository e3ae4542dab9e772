package net.quaritor.mobicontrol.script.javascriptengine.hostobject.os;

/**
 * Status codes of the SystemUpdateError errors that scripts receive when a system update could not be installed.
 */
public enum SystemUpdateErrorStatusCode {
    BATTERY_LOW,
    FILE_INVALID,
    FILE_NOT_FOUND,
    INCORRECT_OS_VERSION,
    NOT_SUPPORTED,
    UNKNOWN
}
