package net.quaritor.mobicontrol.knox.certificate;

import java.util.List;

/**
 * The Knox certificate trust settings as stored (KnoxCertificateTrustStorage): the certificates
 * to trust and those to distrust, by identity.
 */
public class KnoxCertificateTrustSettings {
    private final List<CertificateIdentity> trusted;
    private final List<CertificateIdentity> untrusted;

    public KnoxCertificateTrustSettings(final List<CertificateIdentity> trusted, final List<CertificateIdentity> untrusted) {
        this.trusted = trusted;
        this.untrusted = untrusted;
    }
}
