package app.snap;

/**
 * String resource ids used for Snap messages.
 */
public final class SnapResourceIds {
    /**
     * Passed to Context.getString. ENROLLMENT_FAILED_FORMAT is formatted with one argument.
     */
    public static int COMPATIBLE_AGENT_MISSING_MESSAGE = 2131821927;
    public static int ENROLLMENT_FAILED_FORMAT = 2131821603;
    public static int ENROLLED_MESSAGE = 2131821604;
}
