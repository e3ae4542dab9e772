package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

/**
 * Status codes of the SetLocaleError errors that scripts receive when the locale could not be set.
 */
public enum SetLocaleStatusCode {
    NOT_AVAILABLE,
    NOT_SUPPORTED,
    UNKNOWN
}
