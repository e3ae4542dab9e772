/*
 * Constant key strings for the activation code, the pending user action flag and the
 * switch-after-download flag.
 */
package app.esim;

public final class ESimExtras {
    public static final String ACTIVATION_CODE_EXTRA = "activation_code_extra";
    public static final String USER_PENDING_ACTION_REQUIRED_EXTRA = "user_pending_action_required_extra";
    public static final String SWITCH_AFTER_DOWNLOAD_EXTRA = "switch_after_download_extra";
}
