/*
 * Certificate error type that passes a message, and optionally its cause, straight to
 * MobiControlException.
 */
package certificate;

import net.quaritor.mobicontrol.MobiControlException;

public class CertificateException2 extends MobiControlException {
    public CertificateException2(String message) {
        super(message);
    }

    public CertificateException2(String message, Throwable cause) {
        super(message, cause);
    }
}
