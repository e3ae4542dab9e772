// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/** Installing apps signed by untrusted certificates starts allowed; the trusted CAs are those installed through the provisioning stand-in. */
public class CertificatePolicy {

    /** The trusted CA certificates that one administrator installed. */
    public static class TrustedCaCertificates {
        public List<Certificate> entries;
    }

    private final CertificateProvisioning provisioning;
    private volatile boolean nonTrustedAppInstallBlocked;

    public CertificatePolicy(CertificateProvisioning provisioning) {
        this.provisioning = provisioning;
    }

    public boolean setNonTrustedAppInstallBlock(boolean block) {
        nonTrustedAppInstallBlocked = block;
        return true;
    }

    public boolean isNonTrustedAppInstallBlocked() {
        return nonTrustedAppInstallBlocked;
    }

    /** One entry for this administrator, or none when no certificate authority was installed. */
    public List<TrustedCaCertificates> getTrustedCaCertificateList() {
        List<TrustedCaCertificates> result = new ArrayList<>();
        List<Certificate> authorities = provisioning.getCaCertificates();
        if (!authorities.isEmpty()) {
            TrustedCaCertificates trusted = new TrustedCaCertificates();
            trusted.entries = authorities;
            result.add(trusted);
        }
        return result;
    }
}
