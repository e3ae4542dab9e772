/*
 * These are the status codes that a LocationErrorHostObject carries.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

public enum LocationStatusCode {
    NO_PERMISSION,
    LOCATION_SERVICES_OFF,
    NOT_SUPPORTED,
    UNKNOWN,
}
