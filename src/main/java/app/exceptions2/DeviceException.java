/*
 * AppOpsException subtype whose only constructor wraps another Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class DeviceException extends AppOpsException{

    private static final long serialVersionUID = 2958188124758643040L;

    public DeviceException(Exception exception)
    {
        super(exception);
    }
}
