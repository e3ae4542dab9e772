/*
 * Status codes carried by AndroidError objects to classify a failure.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

public enum AndroidStatusCode {
    NO_PERMISSION,
    NOT_SUPPORTED,
    UNKNOWN,
    ILLEGAL_ARGUMENT,
    ILLEGAL_STATE
}
