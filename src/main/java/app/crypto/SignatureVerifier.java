/*
 * Checks a signature string against data; Guice defaults to NetworkCertificateValidator.
 */
package app.crypto;

import com.google.inject.ImplementedBy;

import certificate.verification.NetworkCertificateValidator;

@ImplementedBy(NetworkCertificateValidator.class)
public interface SignatureVerifier {
    boolean verifySignature(byte[] data, String signature);
}
