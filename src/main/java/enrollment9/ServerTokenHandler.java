/*
 * Turns an enrollment failure into a DeviceRenamedException holding the token from its additional
 * info, which must be a non-empty string or GenericException follows.
 */
package enrollment9;

import app.auth2.DeviceRenamedException;
import errors2.GenericException;
import failures.EnrollmentFailure;

public class ServerTokenHandler implements ResponseHandler<DeviceRenamedException> {
    @Override
    public DeviceRenamedException process(EnrollmentFailure errorCode) throws GenericException {
        return new DeviceRenamedException(ResponseHandler.extractToken(errorCode));
    }
}
