/*
 * SharedDeviceException subtype whose three constructors pass a message, a cause, or both straight
 * to the parent.
 */
package app.shareddevice.errors;

public class CertificateException2 extends SharedDeviceException {
    public CertificateException2(String message) {
        super(message);
    }

    public CertificateException2(Throwable cause) {
        super(cause);
    }

    public CertificateException2(String message, Throwable cause) {
        super(message, cause);
    }
}
