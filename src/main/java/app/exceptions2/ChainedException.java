/*
 * AppOpsException subtype that wraps any Throwable as its cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class ChainedException extends AppOpsException {
    public ChainedException(Throwable cause) {
        super(cause);
    }
}
