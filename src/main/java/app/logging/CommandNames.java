/*
 * String constants used as command, action and feature identifiers; the private constructor stops
 * the class from being instantiated.
 */
package app.logging;

/**
 * Command names.
 */
public final class CommandNames {

    public static final String SET_FIXED_DATE = "SetFixedDate";
    public static final String SET_TIME_ZONE = "SetTimeZone";
    public static final String CHECK_CONNECTION_TO_NETWORK = "CheckConnectionToNetwork";
    public static final String SET_WIFI_CONFIG = "SetWifiConfig";
    public static final String CAMERA_HANDLE_BARCODE_DECODE = "CameraHandleBarcodeDecode";
    public static final String TOGGLE_WIFI_ON = "ToggleWifiOn";
    /**
     * The constant names differ from their values: this constant holds REGISTER_CONTENTS_OBSERVER,
     * not REGISTER_OBSERVER_ACTION.
     */
    public static final String REGISTER_OBSERVER_ACTION = "REGISTER_CONTENTS_OBSERVER";
    public static final String UNREGISTER_OBSERVER_ACTION = "UNREGISTER_CONTENTS_OBSERVER";
    /**
     * This is only a prefix, not a complete command name.
     */
    public static final String AFW_PREFIX = "AFW_";
    public static final String WIFI_MANAGEMENT_FEATURE = "WifiManagement";
    public static final String CONFIGURED_SCANNER_FEATURE = "ConfiguredScanner";

    private CommandNames() {

    }
}
