package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

/**
 * Enumeration of status codes provided by an URI error.
 */
public enum UriStatusCode {
    /**
     * Unknown error.
     */
    UNKNOWN,

    /**
     * An illegal argument was provided.
     */
    ILLEGAL_ARGUMENT
}
