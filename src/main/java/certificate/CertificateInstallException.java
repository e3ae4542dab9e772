/*
 * Exception for a failed certificate install, keeping the message and the underlying cause.
 */
package certificate;

import net.quaritor.mobicontrol.MobiControlException;

public class CertificateInstallException extends MobiControlException {
    public CertificateInstallException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
