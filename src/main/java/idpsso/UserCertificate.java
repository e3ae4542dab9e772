/*
 * Immutable pair of a certificate issuer and serial number; isComplete is true only when both
 * strings are non-empty.
 */
package idpsso;

public final class UserCertificate {
    private final String userCertificateIssuer;
    private final String userCertificateSn;

    public UserCertificate(String userCertificateIssuer, String userCertificateSn) {
        super();
        this.userCertificateIssuer = userCertificateIssuer;
        this.userCertificateSn = userCertificateSn;
    }

    public final String getIssuer() {
        return userCertificateIssuer;
    }

    public final String getSn() {
        return userCertificateSn;
    }

    public final boolean isComplete() {
        // Dereferences both fields, so a null issuer or serial throws here.
        return userCertificateIssuer.length() > 0 && userCertificateSn.length() > 0;
    }
}
