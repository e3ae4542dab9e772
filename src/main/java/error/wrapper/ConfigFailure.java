/*
 * Wraps a cause in its own AppOpsException subtype for configuration failures.
 */
package error.wrapper;

import common.AppOpsException;

public class ConfigFailure extends AppOpsException {
    public ConfigFailure(Throwable cause) {
        super(cause);
    }
}
