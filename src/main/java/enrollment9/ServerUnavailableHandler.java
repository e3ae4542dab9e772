/*
 * Maps any enrollment failure to a new ServerUnavailableException, ignoring what the failure
 * contains.
 */
package enrollment9;

import app.auth2.ServerUnavailableException;
import failures.EnrollmentFailure;

public class ServerUnavailableHandler implements ResponseHandler<ServerUnavailableException> {
    @Override
    public ServerUnavailableException process(EnrollmentFailure errorCode) {
        return new ServerUnavailableException();
    }
}
