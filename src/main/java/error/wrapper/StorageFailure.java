/*
 * Wraps a cause in its own AppOpsException subtype for storage failures.
 */
package error.wrapper;

import common.AppOpsException;

public class StorageFailure extends AppOpsException {
    public StorageFailure(Throwable cause) {
        super(cause);
    }
}
