/*
 * AppOpsException subtype that only wraps a Throwable cause, passed to the parent constructor.
 */
package app.exceptions2;

import common.AppOpsException;

public class CertificateFailureException extends AppOpsException {

    private static final long serialVersionUID = -2186662954308609017L;

    public CertificateFailureException(Throwable exception)
    {
        super(exception);
    }
}
