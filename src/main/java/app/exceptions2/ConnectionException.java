/*
 * AppOpsException subtype that is built solely by wrapping another Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class ConnectionException extends AppOpsException
{

    private static final long serialVersionUID = -3986273264264900092L;

    public ConnectionException(Exception exception)
    {
        super(exception);
    }
}
