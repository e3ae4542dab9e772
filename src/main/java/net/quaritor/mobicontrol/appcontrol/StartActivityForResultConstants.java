package net.quaritor.mobicontrol.appcontrol;

/**
 * Intent extra keys and message bundle keys used by StartActivityForResultActivity; a result error
 * code of 0 means success, as sent for RESULT_OK.
 */
public final class StartActivityForResultConstants {
    // Intent passed to this activity containing the activity that will be launched.
    public static final String REQUEST = "START_ACTIVITY_FOR_RESULT_REQUEST";
    // ID for each launch of an activity.
    public static final String ACTIVITY_RESULT_ID = "ACTIVITY_FOR_RESULT_ID";
    // Result of the activity.
    public static final String ACTIVITY_RESULT_INTENT = "ACTIVITY_FOR_RESULT_INTENT";
    // Error code of the result.
    public static final String ACTIVITY_RESULT_ERROR_CODE = "ACTIVITY_FOR_RESULT_ERROR_CODE";
    // Error codes in case the request fails for any reason.
    public static final int ERROR_CANCELED = 1;
    public static final int ERROR_COMPONENT_NOT_FOUND = 2;
    public static final int ERROR_NEW_ACTIVITY_STARTED = 3;
    public static final int ERROR_UNKNOWN = 4;
    public static final StartActivityForResultConstants INSTANCE = new StartActivityForResultConstants();

    private StartActivityForResultConstants() {
    }
}
