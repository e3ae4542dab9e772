/*
 * Maps any enrollment failure to a new IntegrityCheckException without reading its contents.
 */
package enrollment9;

import app.auth2.IntegrityCheckException;
import failures.EnrollmentFailure;

public class IntegrityCheckFailedHandler implements ResponseHandler<IntegrityCheckException> {
    @Override
    public IntegrityCheckException process(EnrollmentFailure errorCode) {
        return new IntegrityCheckException();
    }
}
