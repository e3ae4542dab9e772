/*
 * Maps any enrollment failure to a new AttestationFailedException without inspecting the failure.
 */
package enrollment9;

import app.auth2.AttestationFailedException;
import failures.EnrollmentFailure;

public class AttestationFailedHandler implements ResponseHandler<AttestationFailedException> {
    @Override
    public AttestationFailedException process(EnrollmentFailure errorCode) {
        return new AttestationFailedException();
    }
}
