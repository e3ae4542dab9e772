/*
 * Exception type that wraps any passed-in throwable as its cause.
 */
package errors3;

import common.AppOpsException;

public class WrappedException extends AppOpsException {

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
