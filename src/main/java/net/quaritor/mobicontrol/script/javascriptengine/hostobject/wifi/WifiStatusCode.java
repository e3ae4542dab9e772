package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

/**
 * Enumerates possible Wi-Fi error codes returned to Javascript API.
 */
public enum WifiStatusCode {

    /**
     * Each value is the code carried by the error raised to scripts through throwWifiError.
     */
    UNKNOWN,
    OPERATION_NOT_SUPPORTED,
    NO_PERMISSION,
    LOCATION_SERVICES_OFF,
    PROPERTY_NOT_SUPPORTED;
}
