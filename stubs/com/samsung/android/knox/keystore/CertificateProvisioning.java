// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.keystore;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A keystore that holds what is installed through it; the keystore argument is a bit mask, so one
 * certificate can sit in several keystores. Credential storage is always unlocked (status 1), and
 * the system's own certificates are not listed.
 */
public class CertificateProvisioning {

    private static final int STORAGE_UNLOCKED = 1;

    private final List<CertificateInfo> installed = new ArrayList<>();

    public int getCredentialStorageStatus() {
        return STORAGE_UNLOCKED;
    }

    public boolean unlockCredentialStorage(String password) {
        return true;
    }

    public synchronized boolean resetCredentialStorage() {
        installed.clear();
        return true;
    }

    public List<CertificateInfo> getSystemCertificates() {
        return Collections.emptyList();
    }

    public synchronized List<CertificateInfo> getCertificatesFromKeystore(int keystores) {
        List<CertificateInfo> result = new ArrayList<>();
        for (CertificateInfo info : installed) {
            if ((info.keystores & keystores) != 0) {
                result.add(info);
            }
        }
        return result;
    }

    /** Reads a certificate ("CERT", X.509) or the first certificate of a PKCS#12 bundle; false when the data does not parse. */
    public synchronized boolean installCertificateToKeystore(String type, byte[] data, String alias, String password, int keystores) {
        Certificate certificate;
        try {
            certificate = "PKCS12".equalsIgnoreCase(type) ? firstCertificate(data, password)
                    : CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return false;
        }
        if (certificate == null) {
            return false;
        }
        installed.add(new CertificateInfo(certificate, alias, keystores));
        return true;
    }

    public synchronized boolean deleteCertificateFromKeystore(CertificateInfo certificate, int keystores) {
        if (!installed.contains(certificate) || (certificate.keystores & keystores) == 0) {
            return false;
        }
        certificate.keystores &= ~keystores;
        if (certificate.keystores == 0) {
            installed.remove(certificate);
        }
        return true;
    }

    /** The installed certificates that are certificate authorities. */
    synchronized List<Certificate> getCaCertificates() {
        List<Certificate> result = new ArrayList<>();
        for (CertificateInfo info : installed) {
            if (info.getCertificate() instanceof X509Certificate && ((X509Certificate) info.getCertificate()).getBasicConstraints() >= 0) {
                result.add(info.getCertificate());
            }
        }
        return result;
    }

    private static Certificate firstCertificate(byte[] data, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(data), password == null ? new char[0] : password.toCharArray());
        Enumeration<String> aliases = store.aliases();
        return aliases.hasMoreElements() ? store.getCertificate(aliases.nextElement()) : null;
    }
}
