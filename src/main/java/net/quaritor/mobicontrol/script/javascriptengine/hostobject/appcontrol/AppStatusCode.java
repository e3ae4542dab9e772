package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

/**
 * Status codes of the AppError errors that scripts receive when an application operation failed.
 */
public enum AppStatusCode {
    NOT_INSTALLED,
    UNKNOWN
}
