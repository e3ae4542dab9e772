/*
 * Wraps a cause in its own AppOpsException subtype for connection failures.
 */
package error.wrapper;

import common.AppOpsException;

public class ConnectionFailure extends AppOpsException {
    public ConnectionFailure(Throwable cause) {
        super(cause);
    }
}
