package net.quaritor.ssl;

import java.security.cert.CertificateException;

/**
 * A server's certificate chain holds a certificate signed with SHA-1, which the agent no longer
 * trusts.
 */
public class SslSha1SignatureCertificateException extends CertificateException {

    public SslSha1SignatureCertificateException(String message) {
        super(message);
    }
}
