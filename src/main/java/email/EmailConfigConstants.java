/*
 * Shared constants for email account configuration: action and key strings, path parts, state
 * names, mode and result codes, and precompiled regex patterns.
 */
package email;

import java.util.regex.Pattern;

/**
 * Use this class to hold any static constants associated to email account configuration
 */
public final class EmailConfigConstants {

    public static final int MAX_RETRIES = 3;
    public static final String ACTION_ADD_CONFIG = "MDM_ADD_CONFIG";
    public static final String ACTION_DELETE_CONFIG = "MDM_DELETE_CONFIG";
    public static final String KEY_EMAIL_SETTINGS_ID = "emailSettingsId";
    public static final String KEY_EMAIL_ADDRESS = "emailAddress";
    public static final String KEY_EMAIL_USER_NAME = "emailUserName";
    public static final String KEY_EMAIL_PASSWORD = "emailPassword";
    public static final String KEY_EMAIL_OUT_USER_NAME = "emailOutUserName";
    public static final String KEY_EMAIL_OUT_PASSWORD = "emailOutPassword";
    public static final String PROTOCOL_EAS = "eas";
    public static final String PATH_NOTIFY = "notify";
    public static final String PATH_SETTINGS = "settings";
    public static final String STATE_DEFERRED_CREATION = "DEFERRED_CREATION";
    public static final String STATE_BUSY_CREATION = "BUSY_CREATION";
    public static final String STATE_RECREATION_REQUIRED = "RECREATION_REQUIRED";
    public static final String UNKNOWN_VALUE = "Unknown";
    public static final String TYPE_EMAIL = "email";
    public static final String CONFIG_NAME_EMAIL = "EmailConfig";
    public static final long NO_ID = -1;
    public static final String DELIMITER = "|";
    public static final String NULL_MARKER = "\\NULL\\";
    public static final String BAD_ACCOUNT = "BAD_ACCOUNT";


    public static final int RESULT_CODE_MAX = 3;
    public static final int RESULT_CODE_MODIFY = 2;
    public static final int RESULT_CODE_ADD = 1;
    public static final int RESULT_CODE_NONE = 0;
    /**
     * These are the modes EmailAccountUtils.getConfigActionName names; any other int maps to
     * MDM_CONFIG_UNKNOWN, and canProceed restricts only MODE_MODIFY.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ADD = 1;
    public static final int MODE_MODIFY = 2;
    public static final int MODE_DELETE = 3;

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;


    /**
     * DELIMITER is escaped because a bare | is regex alternation, which matches the empty string
     * and would split between every character; both pipe patterns therefore match one literal
     * pipe.
     */
    public static final Pattern PIPE_PATTERN  = Pattern.compile("\\" + DELIMITER);
    public static final Pattern PIPE_SPLIT_PATTERN  = Pattern.compile("\\|");
    /**
     * Matches one or more ASCII digits; with matches() it accepts a string made only of digits.
     */
    public static final Pattern DIGITS_PATTERN  = Pattern.compile("\\d+");

    private EmailConfigConstants() {

    }
}
