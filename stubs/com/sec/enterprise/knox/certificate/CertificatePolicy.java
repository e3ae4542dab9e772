// Stand-in for the legacy Samsung Knox SDK (com.sec.enterprise.knox), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package com.sec.enterprise.knox.certificate;

import android.content.Context;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/** No certificate authority is trusted beyond the system's: the trusted list starts empty. */
public class CertificatePolicy {

    private static CertificatePolicy instance;

    /** The trusted CA certificates that one administrator installed. */
    public static class TrustedCaCertificates {
        public List<Certificate> entries;
    }

    private CertificatePolicy() {
    }

    public static synchronized CertificatePolicy getInstance(Context context) {
        if (instance == null) {
            instance = new CertificatePolicy();
        }
        return instance;
    }

    public List<TrustedCaCertificates> getTrustedCaCertificateList() {
        return new ArrayList<>();
    }
}
