/*
 * AppOpsException subtype whose only constructor wraps another Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class SaveException extends AppOpsException {

    private static final long serialVersionUID = -2186662954539287155L;

    public SaveException(Exception exception)
    {
        super(exception);
    }
}
