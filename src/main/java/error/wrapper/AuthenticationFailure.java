/*
 * Wraps a cause in its own AppOpsException subtype for authentication failures.
 */
package error.wrapper;

import common.AppOpsException;

public class AuthenticationFailure extends AppOpsException {
    public AuthenticationFailure(Throwable cause) {
        super(cause);
    }
}
