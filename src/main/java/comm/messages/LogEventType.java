/*
 * Maps log event kinds to fixed integer codes. The constants are not in numeric order, so a lookup
 * checks them all.
 */
package comm.messages;

public enum LogEventType
{
    CUSTOM_MESSAGE(306),
    ENTERED_GEOFENCE(318),
    EXITED_GEOFENCE(319),
    OUTGOING_BLOCKED(321),
    INCOMING_BLOCKED(322),
    DEVICE_ERROR(354),
    FEATURE_NOT_SUPPORTED(366),
    MALWARE_APPLICATION_DETECTED(343),
    MALWARE_FILE_DETECTED(344),
    MALWARE_APPLICATION_QUARANTINE(346),
    MALWARE_FILE_QUARANTINE(347),
    WEBFILTER_URL_BLOCKED(348),
    MALWARE_APPLICATION_RESTORE(349),
    MALWARE_FILE_RESTORE(350),
    ISA_VIOLATION(368),
    SCRIPT_COMMAND_UNSUPPORTED(286),
    FILE_REDIRECT_FAILURE_FINISHED(298),
    FILE_REDIRECT_ACTIVITY(299),
    FILE_REDIRECT_SUCCESS(303),
    FILE_REDIRECT_FAILURE(358);

    private final int type;

    LogEventType(int type)
    {
        this.type = type;
    }

    public int toInt()
    {
        return type;
    }

    /**
     * Returns null, not a default constant, for a code that no constant has, such as 300. Callers
     * must check the result before using it.
     */
    public static LogEventType fromInt(int nType)
    {
        for (LogEventType eventType : LogEventType.values())
        {
            if (nType == eventType.toInt())
            {
                return eventType;
            }
        }

        return null;
    }
}
