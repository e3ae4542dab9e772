// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

public class CertificateInfo {

    private final Certificate certificate;
    private final String alias;
    int keystores;

    CertificateInfo(Certificate certificate, String alias, int keystores) {
        this.certificate = certificate;
        this.alias = alias;
        this.keystores = keystores;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public String getAlias() {
        return alias;
    }

    /** Only certificates installed through the stand-in are listed, so none came with the system. */
    public boolean getSystemPreloaded() {
        return false;
    }
}
