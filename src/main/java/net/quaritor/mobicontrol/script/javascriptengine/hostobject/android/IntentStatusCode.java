package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

/**
 * Status codes of the IntentError errors that scripts receive when an intent could not be delivered.
 */
public enum IntentStatusCode {
    ACTIVITY_CANCELED,
    COMPONENT_NOT_FOUND,
    NEW_ACTIVITY_STARTED,
    UNKNOWN
}
