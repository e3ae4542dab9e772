/*
 * AppOpsException subtype that wraps a single Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class LoadException extends AppOpsException {

    public LoadException(Exception exception)
    {
        super(exception);
    }
}
