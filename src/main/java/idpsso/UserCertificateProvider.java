/*
 * Builds a UserCertificate from the issuer and serial settings read from SsoStorage on each call,
 * so later setting changes show in new certificates and missing ones give "" and an incomplete
 * certificate.
 */
package idpsso;

import com.google.inject.Inject;

public final class UserCertificateProvider {
    private final SsoStorage storage;

    @Inject
    public UserCertificateProvider(SsoStorage idpSsoStorage) {
        super();
        storage = idpSsoStorage;
    }

    public final UserCertificate createUserCertificate() {
        String issuer = storage.getCertificateIssuer();
        String sn = storage.getCertificateSn();
        return new UserCertificate(issuer, sn);
    }
}
