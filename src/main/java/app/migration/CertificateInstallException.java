/*
 * Failure type for certificate installation. Its constructors are package-private, so only code in
 * this package can create one.
 */
package app.migration;

public class CertificateInstallException extends MigrationException2 {
    CertificateInstallException(final String message) {
        super(message);
    }

    CertificateInstallException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
