/*
 * Collects string resource IDs as public static int fields that are not final, so any code can
 * reassign them. The first block holds fixed numeric IDs, and the later fields take their values
 * from the core module's generated R class.
 */
package app.provisioning.navigation;

import net.quaritor.mobicontrol.core.R;

/**
 * Holder for R.string IDs
 */
public final class StringIds {
    /**
     * These are literal numbers, so a resource build that moves an ID leaves the field holding the
     * old value.
     */
    public static int stringId7f110067 = 2131820647;
    public static int stringId7f11006e = 2131820654;
    public static int stringId7f1101db = 2131821019;
    public static int stringId7f1101e3 = 2131821027;
    public static int stringId7f1101eb = 2131821035;
    public static int stringId7f1101ec = 2131821036;
    public static int stringId7f1101ed = 2131821037;
    public static int stringId7f1101ee = 2131821038;
    public static int stringId7f1101ef = 2131821039;
    public static int stringId7f1101f0 = 2131821040;
    public static int stringId7f1101f1 = 2131821041;
    public static int stringId7f1101f2 = 2131821042;
    public static int stringId7f1101f3 = 2131821043;
    public static int stringId7f1101f4 = 2131821044;
    public static int stringId7f1101f5 = 2131821045;
    public static int stringId7f1101f7 = 2131821047;
    public static int stringId7f11044e = 2131821646;
    public static int stringId7f11047b = 2131821691;
    public static int stringId7f11047c = 2131821692;
    public static int stringId7f11047d = 2131821693;
    public static int stringId7f11047e = 2131821694;
    public static int stringId7f11047f = 2131821695;
    public static int stringId7f110482 = 2131821698;
    public static int stringId7f110483 = 2131821699;
    public static int stringId7f110541 = 2131821889;
    public static int stringId7f110542 = 2131821890;
    /**
     * ProvisioningScreenController passes this to MessageDialogFragment's createWithMessage for
     * its default dialog text.
     */
    public static int provisioningMessageId = 2131821891;
    public static int stringId7f11057a = 2131821946;
    // Named by the restful enrolment screen (TallaZoFlowActivity); the first commit's holder lacks them.
    public static int enroll = R.string.enroll;
    public static int notAllowedExitEnrollment = R.string.not_allowed_exit_enrollment;
    // Named by the restful enrolment's failure views (app.enrollment.mapper, errorhandling); the first commit's holder lacks them.
    public static int defaultErrorMessage = R.string.enrollment_error_default;
    public static int extendedErrorMessage = R.string.enrollment_error_extended;
    public static int configurationError = R.string.enrollment_error_configuration;
    public static int deviceNotSupported = R.string.enrollment_error_device_not_supported;
    public static int serverUnavailable = R.string.enrollment_error_server_unavailable;
    public static int sslError = R.string.enrollment_error_ssl;
    public static int tokenExpired = R.string.enrollment_error_token_expired;
    public static int unexpectedEnrollmentView = R.string.enrollment_error_unexpected;
    /**
     * Enrollment and provisioning each have their own unexpected-view text.
     */
    public static int unexpectedProvisioningView = R.string.enrollment_error_unexpected_provisioning;
    /**
     * Integrity failures are split into a Play variant and an other variant, matched by the two
     * page messages that end this group.
     */
    public static int playIntegrityStepFailed = R.string.enrollment_error_play_integrity;
    public static int otherIntegrityStepFailed = R.string.enrollment_error_integrity;
    public static int provisioningConfirm = R.string.enrollment_provisioning_confirm;
    public static int playIntegrityPageMessage = R.string.enrollment_play_integrity_page;
    public static int otherIntegrityPageMessage = R.string.enrollment_integrity_page;
    // Named by the restful enrolment's Play services step (GooglePlayServicesStatusFragment); the first commit's holder lacks them.
    public static int playServicesUpdating = R.string.play_services_updating;
    /**
     * Each Play services state (updating, error, fatal) has a plain string and a WithAttestation
     * string; success has only the plain one.
     */
    public static int playServicesUpdatingWithAttestation = R.string.play_services_updating_attestation;
    public static int playServicesError = R.string.play_services_error;
    public static int playServicesErrorWithAttestation = R.string.play_services_error_attestation;
    public static int playServicesFatal = R.string.play_services_fatal;
    public static int playServicesFatalWithAttestation = R.string.play_services_fatal_attestation;
    public static int playServicesSuccess = R.string.play_services_success;
}
