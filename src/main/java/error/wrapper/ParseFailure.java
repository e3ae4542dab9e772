/*
 * Wraps a cause in its own AppOpsException subtype for parse failures.
 */
package error.wrapper;

import common.AppOpsException;

public class ParseFailure extends AppOpsException {
    public ParseFailure(Throwable cause) {
        super(cause);
    }
}
