/*
 * Maps any enrollment failure to a new EnrollmentNotAllowedException without inspecting the
 * failure.
 */
package enrollment9;

import app.auth2.EnrollmentNotAllowedException;
import failures.EnrollmentFailure;

public class EnrollmentNotAllowedHandler implements ResponseHandler<EnrollmentNotAllowedException> {
    @Override
    public EnrollmentNotAllowedException process(EnrollmentFailure errorCode) {
        return new EnrollmentNotAllowedException();
    }
}
