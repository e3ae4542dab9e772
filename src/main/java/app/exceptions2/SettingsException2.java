/*
 * AppOpsException subtype with three constructors, taking a Throwable cause, a detail message, or
 * a message plus cause. Each one passes its arguments straight to the parent constructor.
 */
package app.exceptions2;

import common.AppOpsException;

public class SettingsException2 extends AppOpsException
{
    private static final long serialVersionUID = -2536976178911084647L;
    public SettingsException2(final Throwable throwable)
    {
        super(throwable);
    }
    public SettingsException2(final String detailMessage)
    {
        super(detailMessage);
    }
    public SettingsException2(String message, Throwable cause)
    {
        super(message, cause);
    }
}
