/*
 * Wraps a cause in its own AppOpsException subtype for SSL failures.
 */
package error.wrapper;

import common.AppOpsException;

public class SslFailure extends AppOpsException {
    public SslFailure(Throwable cause) {
        super(cause);
    }
}
