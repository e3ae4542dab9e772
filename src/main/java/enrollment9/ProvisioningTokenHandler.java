/*
 * Turns an enrollment failure into a DeviceIdChangedException that carries the non-empty token
 * read from the failure's additional info; extraction errors propagate as GenericException.
 */
package enrollment9;

import app.auth2.DeviceIdChangedException;
import errors2.GenericException;
import failures.EnrollmentFailure;

public class ProvisioningTokenHandler implements ResponseHandler<DeviceIdChangedException> {
    @Override
    public DeviceIdChangedException process(EnrollmentFailure errorCode) throws GenericException {
        return new DeviceIdChangedException(ResponseHandler.extractToken(errorCode));
    }
}
