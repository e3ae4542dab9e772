/*
 * Static aliases for the core module's string resources used across the enrollment and policy
 * screens: titles, labels, hints, button actions, and progress, success, error and status
 * messages.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class StringIds {
    // @formatter:off
    public static int stringAlertBody         = R.string.body_policy_alert;
    public static int stringAlertTitle        = R.string.title_policy_alert;
    public static int stringAppName           = R.string.app_name;
    public static int stringBack              = R.string.back_enrollment;
    /**
     * Dialog button labels come from the action_enrollment resources, except stringSkip, which
     * still maps to action_enrollment_skip under a different name.
     */
    public static int stringCancelAction      = R.string.action_enrollment_cancel;
    public static int stringCompleted         = R.string.message_enrollment_completed;
    public static int stringConfirm           = R.string.message_enrollment_confirm;
    public static int stringDecline           = R.string.message_enrollment_decline;
    public static int stringDeviceLabel       = R.string.label_enrollment_device;
    public static int stringDone              = R.string.done_enrollment;
    public static int stringEnrollmentHint    = R.string.hint_enrollment_id;
    public static int stringEnrollmentTitle   = R.string.title_enrollment_id;
    /**
     * Error and success messages come from policy resources, not enrollment ones.
     */
    public static int stringErrorMessage      = R.string.error_policy_message;
    public static int stringFooterText        = R.string.format_policy_footer;
    public static int stringHelpText          = R.string.text_button_help;
    /**
     * Progress wording for loading, progress, retrying and waiting comes from message_policy
     * resources.
     */
    public static int stringLoading           = R.string.message_policy_loading;
    public static int stringNext              = R.string.next_policy;
    public static int stringNotice            = R.string.message_enrollment_notice;
    public static int stringOkAction          = R.string.action_enrollment_ok;
    public static int stringPermission        = R.string.message_policy_permission;
    public static int stringPrivacy           = R.string.text_button_privacy;
    public static int stringProgress          = R.string.message_policy_progress;
    public static int stringProvisioned       = R.string.message_enrollment_provisioned;
    public static int stringRetrying          = R.string.message_policy_retrying;
    public static int stringRetryAction       = R.string.action_enrollment_retry;
    public static int stringSiteLabel         = R.string.label_enrollment_site;
    public static int stringSkip              = R.string.action_enrollment_skip;
    public static int stringSuccessMessage    = R.string.success_policy_message;
    public static int stringTerms             = R.string.message_enrollment_terms;
    public static int stringUnenrolled        = R.string.message_enrollment_unenrolled;
    public static int stringUrlLabel          = R.string.label_enrollment_url;
    public static int stringWaiting           = R.string.message_policy_wait;
    public static int stringWarningTitle      = R.string.warning_title;
    /**
     * Sits outside the alphabetical order the other fields follow.
     */
    public static int stringStatus            = R.string.status_enrollment_start;
    // @formatter:on
}
