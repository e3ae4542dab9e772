/*
 * Exception type that wraps a given throwable as its cause.
 */
package errors3;

import common.AppOpsException;

public class WrappedErrorException extends AppOpsException {
    public WrappedErrorException(Throwable cause) {
        super(cause);
    }
}
