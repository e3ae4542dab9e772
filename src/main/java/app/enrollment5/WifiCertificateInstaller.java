/*
 * Installs a certificate carried inside a Wi-Fi settings parameter queue and rewrites the queue to
 * refer to it. If the queue holds more than MAX_ENTRIES values and the entry at CERT_DATA_INDEX is
 * non-empty hex, the bytes are decoded and installed silently through the certificate repository.
 * A new queue is then returned in which the data entry holds the certificate serial and the type
 * entry says root or user. In every other case the same queue object is returned untouched.
 */
package app.enrollment5;

import app.util2.StringUtils;

import certificate.CertificateUtils;
import certificate.CertificateRequestFactory;
import certificate.CertificateRepository3;
import certificate.CertificateType;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiCertificateInstaller {
    public static final String CERT_PASSWORD = "";
    private static final Logger LOG = LoggerFactory.getLogger(WifiCertificateInstaller.class);
    /**
     * Positions of the certificate type and the certificate data in the Wi-Fi settings.
     */
    public static final int CERT_TYPE_INDEX = 7, CERT_DATA_INDEX = 8, EXTRA_INDEX = 9, MAX_ENTRIES = 8;
    private final CertificateRepository3 certificateStore;
    private final CertificateRequestFactory certificateHelper;

    WifiCertificateInstaller(CertificateRepository3 certificateStore, CertificateRequestFactory certificateHelper) {
        this.certificateStore = certificateStore;
        this.certificateHelper = certificateHelper;
    }

    private static Certificate loadCertificate(byte[] data, String password) {
        return CertificateUtils.parseCertificateOrPkcs12(data, password);
    }

    private static String getSerialHex(Certificate cert) {
        if (cert instanceof X509Certificate) {
            return CertificateUtils.serialToString(((X509Certificate) cert).getSerialNumber());
        }
        return null;
    }

    /**
     * True for sizes up to MAX_ENTRIES, and in that case installation is skipped. For example, 8
     * entries gives true, while 9 entries gives false, which also makes index CERT_DATA_INDEX
     * valid for the reads that follow.
     */
    private static boolean hasRoomForCertificate(Collection<String> source) {
        return source.size() <= MAX_ENTRIES;
    }

    /**
     * Changes the given list in place and returns an array snapshot of it. An X.509 certificate
     * that is a CA is marked root; anything else, including a non-X.509 certificate, is marked
     * user.
     */
    private static String[] setCertificateFields(List<String> data, byte[] cert) {
        final Certificate crt = loadCertificate(cert, CERT_PASSWORD);
        final X509Certificate xcert = (crt instanceof X509Certificate) ? (X509Certificate) crt : null;
        // getSerialHex returns null for a non-X.509 certificate, and that null is what gets
        // written into the data slot.
        data.set(CERT_DATA_INDEX, getSerialHex(crt));
        if (xcert != null && CertificateUtils.isCertificateAuthority(xcert)) {
            data.set(CERT_TYPE_INDEX, "root");
        } else {
            data.set(CERT_TYPE_INDEX, "user");
        }
        return data.toArray(new String[0]);
    }

    Queue<String> installCertificateIfPresent(Queue<String> data) {
        LOG.debug("[WifiConfigurationTask][installCertificateIfPresent] {} parameters", data.size());
        if (!hasRoomForCertificate(data)) {
            // The queue is copied into a list for indexed access, so the incoming queue itself is
            // never changed.
            List<String> parameters = new ArrayList<>(data);
            String encoded = parameters.get(CERT_DATA_INDEX);
            LOG.debug("[WifiConfigurationTask][installCertificateIfPresent] certInHex length: {}",
                    encoded == null ? 0 : encoded.length());
            if (!StringUtils.isEmpty(encoded)) {
                byte[] cert = StringUtils.decodeHex(encoded).get();
                // Read before setCertificateFields overwrites this slot, so the install request
                // gets the original value from the settings rather than root or user.
                String key = parameters.get(CERT_TYPE_INDEX);
                String[] newData = setCertificateFields(parameters, cert);
                // The type is detected from the raw decoded bytes, separately from the parsing
                // done inside setCertificateFields.
                CertificateType type = CertificateUtils.detectCertificateType(cert, CERT_PASSWORD);
                certificateStore.install(certificateHelper.createRequest(key, cert,
                        type, CERT_PASSWORD, "silent"));
                // Callers must continue with this returned queue, not with the one they passed in.
                return QueueUtils.toQueue(newData);
            }
        }
        return data;
    }
}
