package app.vpn;

import app.util2.StringUtils;

/**
 * Holds certificate alias and password, and user name and password of a vpn connection.
 */
public class VpnCredentials {

    private final String userName;
    private final String password;
    /**
     * Certificate name and password can change through the setters; user name and password are
     * fixed at construction.
     */
    private String certificateName;
    private String certificatePassword;

    public VpnCredentials(final String certificateName, final String certificatePassword, final String userName, final String password) {
        this.certificateName = certificateName;
        this.certificatePassword = certificatePassword;
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    /**
     * Returns true if username and password are set.
     */
    public boolean hasUserCredentials() {
        // An empty user name counts as unset, but an empty password counts as set. Only a null
        // password fails.
        return !StringUtils.isEmpty(userName) && password != null;
    }

    /**
     * Returns true if certificate name and password are set
     */
    public boolean hasCertificateCredentials() {
        // Same rule as hasUserCredentials: an empty name fails, a null password fails, and an
        // empty password passes.
        return !StringUtils.isEmpty(certificateName) && certificatePassword != null;
    }

    public void setCertificateName(final String certificateName) {
        this.certificateName = certificateName;
    }

    public void setCertificatePassword(final String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }
}
