/*
 * Wraps a cause in its own AppOpsException subtype for timeout failures.
 */
package error.wrapper;

import common.AppOpsException;

public class TimeoutFailure extends AppOpsException {
    public TimeoutFailure(Throwable cause) {
        super(cause);
    }
}
