/*
 * Holds a public key, a private key and a certificate together, and exposes the keys' encoded
 * bytes to the package.
 */
package certificate;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class CertificateBundle {
    private final PublicKey publicKey;

    private final PrivateKey privateKey;

    private final Certificate certificate;

    public CertificateBundle(PublicKey publicKey, PrivateKey privateKey, Certificate certificate) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    protected byte[] getPrivateKeyBytes() {
        // Gives null when no private key was supplied, otherwise the key's standard encoded form.
        // The public-key getter below follows the same rule.
        return privateKey != null ? privateKey.getEncoded() : null;
    }

    protected byte[] getPublicKeyBytes() {
        return publicKey != null ? publicKey.getEncoded() : null;
    }
}
