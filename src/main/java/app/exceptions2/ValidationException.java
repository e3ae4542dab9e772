/*
 * AppOpsException subtype that wraps a single Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class ValidationException extends AppOpsException
{
    public ValidationException(Exception exception)
    {
        super(exception);
    }
}
