// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class CertificateInfo {

    private final Certificate certificate;

    CertificateInfo(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /** Reads a certificate ("CERT", X.509) or the first certificate of a PKCS#12 bundle; null when the data does not parse. */
    static CertificateInfo parse(String type, byte[] data, String password) {
        try {
            Certificate certificate;
            if ("PKCS12".equalsIgnoreCase(type)) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(new ByteArrayInputStream(data), password == null ? new char[0] : password.toCharArray());
                Enumeration<String> aliases = store.aliases();
                certificate = aliases.hasMoreElements() ? store.getCertificate(aliases.nextElement()) : null;
            } else {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
            }
            return certificate == null ? null : new CertificateInfo(certificate);
        } catch (Exception e) {
            return null;
        }
    }
}
