/*
 * Enumerates notification categories with fixed integer codes, leaving gaps such as 13, 16 and 22
 * to 26. A static block builds an unmodifiable map from code to constant once, when the class
 * loads, so fromInt needs only a single lookup instead of a scan.
 */
package comm.messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum NotifyType
{
    CUSTOM_LOG(0),
    APP_CONTROL_NOTIFY(1),
    EVENT_LOG(2),
    DISCOVERY_LOG(3),
    CALL_BLOCK_NOTIFY(4),
    ALERT(5),
    CUSTOM_ALERT(6),
    GEOFENCE_LOG(7),
    EVENT_LOG_ACK(8),
    /**
     * Other codes above 9 follow, so this constant is not an upper bound on the codes.
     */
    NOTIFY_TYPE_MAX(9),
    SHIELD_ALERT(10),
    INTEGRATED_APPLICATION_SNAPSHOT(11),

    /**
     * JALROREL
     */
    JALROREL_LOG(12),

    /**
     * AE Migration
     */
    AE_MIGRATION_LOG(14),

    /**
     * Script execution status
     */
    DEVICE_SCRIPT_EXECUTION_STATUS_NOTIFY(15),

    APP_FEEDBACK(17),

    /**
     * Document handler notification
     */
    HUB_DOCUMENTS_DATA_NOTIFY(18),

    /**
     * Agent initiated logout notification
     */
    AGENT_INITIATED_LOGOUT_NOTIFY(19),

    /**
     * Shared user
     */
    SHARED_USER(20),

    /**
     * Play integrity status
     */
    PLAY_INTEGRITY(21),

    SESSION_AUTH_SET(27),

    /**
     * Failed app install notification
     */
    FAILED_APP_INSTALLATION_STATUS(28),


    /**
     * sso user details
     */
    SSO_USER_DETAIL(30),

    AGENT_LOG_UPDATE_NOTIFY(33),

    /**
     * ESIM status notification
     */
    ESIM_STATUS_NOTIFY(36),

    /**
     * Android Common Criteria status
     */
    ANDROID_COMMON_CRITERIA_STATUS_NOTIFY(37),
    LOCKDOWN_SYNC_USER_DATA_NOTIFY(39),
    LOCKDOWN_IDP_SSO_CERT_DATA_NOTIFY(40),

    STATE_STATUS_CHANGE(42);

    private static final Map<Integer, NotifyType> MESSAGE_TYPE_MAP;

    static
    {
        NotifyType[] values = NotifyType.values();
        // The map is sized to the number of constants. Every code is distinct, so no entry is
        // overwritten.
        Map<Integer, NotifyType> msgTypeMap = new HashMap<>(values.length);

        for (NotifyType value : values)
        {
            msgTypeMap.put(value.toInt(), value);
        }

        MESSAGE_TYPE_MAP = Collections.unmodifiableMap(msgTypeMap);
    }

    private int value;

    NotifyType(int id)
    {
        value = id;
    }

    /**
     * Checks whether the notification can be sent by API service.
     */
    public static boolean canBeSentByApiService(NotifyType type)
    {
        // Only HUB_DOCUMENTS_DATA_NOTIFY passes; any other type, including null, returns false.
        return type == HUB_DOCUMENTS_DATA_NOTIFY;
    }

    public static NotifyType fromInt(int value)
    {
        // Returns null for a code with no constant, such as 13 or 99, rather than a default value.
        return MESSAGE_TYPE_MAP.get(Integer.valueOf(value));
    }

    public int toInt()
    {
        return this.value;
    }
}
