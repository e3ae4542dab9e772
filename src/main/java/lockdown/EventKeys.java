/*
 * Holds the string keys under which event fields are stored when events are sent; INSTANCE
 * together with the private constructor makes it a single holder that others cannot create.
 */
package lockdown;

/**
 * Model class for event keys that are used while send events.
 */

public final class EventKeys {

    /**
     * Each value is the literal key a receiver looks up. A constant may be renamed, but its string
     * must stay the same, including case such as the capital A in "DeActivationDuration".
     */
    public static final String LOGOUT_TYPE = "LogoutType";
    public static final String FAILURE_REASON = "FailureReason";
    public static final String REMOVAL_REASON = "RemovalReason";
    public static final String IS_CHARGING = "IsCharging";
    public static final String LEVEL = "Level";
    public static final String POWER_SOURCE = "PowerSource";
    public static final String IS_DOCKED = "IsDocked";
    public static final String NAME = "Name";
    public static final String ID = "Id";
    public static final String EVENT_TYPE = "EventType";
    public static final String DESIGNATED_SPEED = "DesignatedSpeed";
    public static final String DEVICE_SPEED = "DeviceSpeed";
    public static final String ACTIVATION_DURATION = "ActivationDuration";
    public static final String DEACTIVATION_DURATION = "DeActivationDuration";
    public static final String TIMESTAMP = "Timestamp";
    public static final String EVENT_VALUE = "EventValue";
    public static final String THRESHOLD_BATTERY_LEVEL = "ThresholdBatteryLevel";
    public static final String DEVICE_BATTERY_LEVEL = "DeviceBatteryLevel";
    public static final String DEVICE_CELLULAR = "DeviceCellular";
    public static final String DESIGNATED_CELLULAR = "DesignatedCellular";
    public static final String GEOFENCE_NAME = "GeofenceName";
    public static final String DEVICE_LATITUDE = "DeviceLatitude";
    public static final String DEVICE_LONGITUDE = "DeviceLongitude";
    public static final String USER_R_ID = "UserRId";
    public static final String FIRST_NAME = "FirstName";
    public static final String LAST_NAME = "LastName";
    public static final String USER_NAME = "UserName";
    public static final String EMAIL = "Email";
    public static final String GROUP_NAME = "GroupName";
    public static final String GROUP_R_ID = "GroupRId";
    public static final String DIRECTORY_REF_ID = "DirectoryRefId";
    public static final String DIRECTORY_TYPE = "DirectoryType";
    public static final String IDP_TYPE = "IdpType";
    public static final String LOGIN_METHOD = "LoginMethod";

    /**
     * The only instance; the private constructor stops further ones.
     */
    public static final EventKeys INSTANCE = new EventKeys();

    private EventKeys() {
    }

}
