/*
 * AppOpsException subtype whose only constructor wraps another Exception as cause.
 */
package app.exceptions2;

import common.AppOpsException;

public class ParseException2 extends AppOpsException {

    private static final long serialVersionUID = -2186662954539265935L;

    public ParseException2(Exception exception)
    {
        super(exception);
    }
}
