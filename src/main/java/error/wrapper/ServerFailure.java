/*
 * Wraps a cause in its own AppOpsException subtype for server failures.
 */
package error.wrapper;

import common.AppOpsException;

public class ServerFailure extends AppOpsException {
    public ServerFailure(Throwable cause) {
        super(cause);
    }
}
