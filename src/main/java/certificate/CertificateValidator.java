/*
 * Checks whether a password opens given content and whether stored certificate metadata is valid.
 */
package certificate;

public interface CertificateValidator {

    boolean isMatchingPassword(byte[] content, String keyStorePassword);

    boolean isValidCertificate(CertificateMetadata metadata);
}
