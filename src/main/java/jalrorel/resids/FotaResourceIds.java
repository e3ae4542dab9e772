package jalrorel.resids;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of Samsung's firmware update (E-FOTA) reports, by the names their callers use.
 */
public final class FotaResourceIds {
    public static final int UNKNOWN_SERVER = R.string.fota_unknown_server;
    public static final int ENABLED_BY_OTHER_ADMIN = R.string.fota_enabled_by_other_admin;
    public static final int INVALID_PARAMETER = R.string.fota_invalid_parameter;
    public static final int UNKNOWN_ERROR = R.string.fota_unknown_error;
    public static final int UPDATE_FAILURE = R.string.fota_update_failure;
    public static final int ALREADY_LATEST_VERSION = R.string.fota_already_latest_version;
    /** Takes the device's build fingerprint. */
    public static final int PARTIAL_UPGRADE = R.string.fota_partial_upgrade;
    public static final int COMMAND_FAILED = R.string.fota_command_failed;
    public static final int unenrollSuccessMessage = R.string.fota_unenroll_success;
    public static final int unenrollFailureMessage = R.string.fota_unenroll_failure;

    private FotaResourceIds() {
    }
}
