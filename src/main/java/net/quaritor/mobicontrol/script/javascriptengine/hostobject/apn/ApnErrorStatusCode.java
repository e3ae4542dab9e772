package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

/**
 * Status codes of the ApnError errors that scripts receive when an APN operation failed.
 */
public enum ApnErrorStatusCode {
    NOT_SUPPORTED,
    OPERATION_NOT_SUPPORTED,
    PROPERTY_NOT_SUPPORTED,
    UNKNOWN
}
