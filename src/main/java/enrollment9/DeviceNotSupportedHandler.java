/*
 * Maps any enrollment failure to a new DeviceNotSupportedException without inspecting the failure.
 */
package enrollment9;

import app.auth2.DeviceNotSupportedException;
import failures.EnrollmentFailure;

public class DeviceNotSupportedHandler implements ResponseHandler<DeviceNotSupportedException> {
    @Override
    public DeviceNotSupportedException process(EnrollmentFailure errorCode) {
        return new DeviceNotSupportedException();
    }
}
