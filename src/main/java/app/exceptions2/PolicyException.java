/*
 * AppOpsException subtype with three constructors, taking a detail message, a wrapped exception,
 * or a message plus cause. Each one passes its arguments straight to the parent.
 */
package app.exceptions2;

import common.AppOpsException;

public class PolicyException extends AppOpsException
{
    private static final long serialVersionUID = 521067675553620601L;
    public PolicyException(final String detailMessage)
    {
        super(detailMessage);
    }
    public PolicyException(final Exception exception)
    {
        super(exception);
    }
    public PolicyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
