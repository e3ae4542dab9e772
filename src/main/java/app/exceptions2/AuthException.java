/*
 * AppOpsException subtype that is built from a detail message or from a wrapped exception, each
 * handed to the parent.
 */
package app.exceptions2;

import common.AppOpsException;

public class AuthException extends AppOpsException
{

    private static final long serialVersionUID = -2295176118711084647L;

    public AuthException(final String detailMessage)
    {
        super(detailMessage);
    }
    public AuthException(final Exception exception)
    {
        super(exception);
    }
}
