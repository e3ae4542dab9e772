/*
 * Reports whether a certificate is installed, together with a timeout value in milliseconds for
 * callers to use.
 */
package certificate;

public interface CertificateStatusProvider {

    boolean isCertInstalled();

    long getTimeoutMillis();
}
