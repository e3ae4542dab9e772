/*
 * Holds shared string keys, settings section names, action names and suffixes, timing values and
 * prebuilt SettingsKey pairs used by the comm message code. The class has a private constructor
 * and only static final members, so it is never instantiated and callers read the constants
 * directly. The SettingsKey constants at the end are built from the section and key strings
 * declared above them, so renaming one of those strings changes which stored setting the matching
 * SettingsKey points to.
 */
package comm.messages;

import app.settings.SettingsKey;

public final class CommConstants
{
	// constructs ................................................................................
	private CommConstants ()
    {
    }

	// fields ....................................................................................
	public static final String RC_API_CHANGES_ACTION = "net.quaritor.mobicontrol.RC_API_CHANGES";
	public static final String STARTED_FROM_KEY = "startedFrom";
	public static final String STARTED_FROM_INSTALLER_KEY = "startedFromInstaller";

	/**
	 * The MODE and STATE constants share the values 1 and 2, so a stored int alone does not tell
	 * which of the two groups it came from.
	 */
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

    public static final String ORIGINATING_AGENT_PACKAGE_KEY = "originatingAgentPackage";
    public static final String AGENT_UPGRADED_KEY = "agentUpgraded";
    public static final int UPGRADE_FLAG = 1;

    public static final String START_SERVICE_SUFFIX = ".START_SERVICE";
    public static final String MRX_TEMP_SUFFIX = ".mrx.tmp";
    public static final String MTX_TEMP_SUFFIX = ".mtx.tmp";
    public static final String LOGGING_SECTION = "Logging";
    public static final String SUPPRESS_UNENROLL_ADMIN_MSG_KEY = "suppress-unenroll-admin-msg";

    /**
     * ONE_SECOND_MS and ONE_MINUTE_MS are long, so multiplying them by an int count is done in
     * long arithmetic and does not overflow int, unlike products with the two int constants here.
     */
    public static final int TIMEOUT_10S_MS = 10000;
    public static final int RETRY_DELAY_MS = 1000;
    public static final long ONE_SECOND_MS = 1000;
    public static final long ONE_MINUTE_MS = 60000;

    public static final String FORCE_KEY = "force";
    public static final String AUDIT_LOGGING_KEY = "auditLogging";

    // sections

    public static final String INFO_SECTION = "Info";
    public static final String CONNECTION_SECTION = "Connection";
    public static final String DEVICE_SECTION = "Device";
    public static final String PRIVATE_SECTION = "_private";
    public static final String COMM_SECTION = "Comm";
    public static final String ENROLLMENT_SECTION = "Enrollment";
    public static final String SECURITY_PROFILE_SECTION = "SecurityProfile";
    public static final String AUTH_SECTION = "Auth";

    // keys

    public static final String DEVICE_CLASS_NAME = "DeviceClass";
    public static final String SITE_NAME_KEY = "SiteName";

    /**
     * CONNECT_TIMEOUT and READ_TIMEOUT are written in hex and carry no unit in their names, unlike
     * the _MS constants above.
     */
    public static final int CONNECT_TIMEOUT = 0x258;
    public static final int READ_TIMEOUT = 0x320;

    public static final String TLS_MODE_KEY = "TLSMode";
    public static final String SIGN_KEY_ID_KEY = "SignKeyId";
    public static final String SIGN_KEY_KEY = "SignKey";

    public static final String PARAMS_KEY = "params";
    public static final String DIALOG_ID_KEY = "dialogId";

	public static final String NEWLINE = "\n";

	public static final String DEVICE_ADMIN_ACTION_SUFFIX = ".DEVICE_ADMIN";
	public static final String REACTIVATE_DEVICE_ADMIN_SUFFIX = ".REACTIVATE_DEVICE_ADMIN";

    public static final String CONFIGURATION_CHANGES_ACTION = "net.quaritor.mobicontrol.CONFIGURATION_CHANGES";

    // settings

	public final static SettingsKey DEVICE_CLASS_SETTING = SettingsKey.of( DEVICE_SECTION, DEVICE_CLASS_NAME );
	public final static SettingsKey SITE_NAME_SETTING = SettingsKey.of( INFO_SECTION, SITE_NAME_KEY );
	public final static SettingsKey TLS_MODE_SETTING = SettingsKey.of( COMM_SECTION, TLS_MODE_KEY );
	/**
	 * SIGN_KEY_ID_SETTING lives in the Info section while SIGN_KEY_SETTING lives in the Comm
	 * section, so the two signing values are read from different sections.
	 */
	public final static SettingsKey SIGN_KEY_ID_SETTING = SettingsKey.of( INFO_SECTION, SIGN_KEY_ID_KEY );
	public final static SettingsKey SIGN_KEY_SETTING = SettingsKey.of( COMM_SECTION, SIGN_KEY_KEY );

}
