/*
 * Holds the intent extra key names used for enrollment; the private constructor prevents creating
 * instances.
 */
package app.kickoff;

public final class EnrollmentExtras {

    public static final String mcSetupKeysInput = "mc_setup_keys_input";
    public static final String enrollmentInput = "enrollment_input";
    public static final String enrollmentIdInput = "enrollment_id_input";
    public static final String isMcSetupEnroll = "is_mc_setup_enroll";
    public static final String isAutoEnroll = "is_auto_enroll";

    private EnrollmentExtras() {
    }
}
