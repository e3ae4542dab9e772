// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Certificates installed here are kept under "CACERT_" (certificate authorities) or "USRCERT_"
 * and their name. The system's own certificates are not listed. Locking out and powering off
 * the device need the vendor's service and do nothing here.
 */
public class SecurityPolicy {

    private final Map<String, CertificateInfo> installed = new ConcurrentHashMap<>();

    public boolean installCertificate(String type, byte[] data, String name, String password) {
        CertificateInfo info = CertificateInfo.parse(type, data, password);
        if (info == null) {
            return false;
        }
        boolean authority = info.getCertificate() instanceof X509Certificate
                && ((X509Certificate) info.getCertificate()).getBasicConstraints() >= 0;
        installed.put((authority ? "CACERT_" : "USRCERT_") + name, info);
        return true;
    }

    public boolean removeCertificate(String name, String prefix) {
        return installed.remove(prefix + name) != null;
    }

    public List<CertificateInfo> getInstalledCertificates() {
        return new ArrayList<>(installed.values());
    }

    public List<CertificateInfo> getSystemCertificates() {
        return Collections.emptyList();
    }

    public void lockoutDevice(String packageName, String message, List<String> allowedPackages) {
    }

    public void removeDeviceLockout() {
    }

    public void powerOffDevice() {
    }
}
