package errorstrings;

import net.quaritor.mobicontrol.core.R;

/**
 * The texts of the Knox Mobile Enrollment failures that the agent reports back to Knox.
 */
public final class ErrorStrings {
    public static final int enrollmentIdNotFound = R.string.enrollment_id_not_found;
    public static final int defaultError = R.string.enrollment_error_default;

    private ErrorStrings() {
    }
}
