/*
 * AppOpsException subtype that wraps a single Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class SyncException extends AppOpsException {
    public SyncException(Exception exception)
    {
        super(exception);
    }
}
