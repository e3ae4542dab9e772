/*
 * AppOpsException subtype that wraps a single Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class ProcessException extends AppOpsException {

    public ProcessException(Exception exception)
    {
        super(exception);
    }
}
