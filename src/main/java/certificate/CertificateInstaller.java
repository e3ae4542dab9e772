/*
 * Contract for adding and removing CA certificates and key pairs on behalf of an admin component.
 * isAvailable tells callers whether the implementation can be used at all.
 */
package certificate;

import android.content.ComponentName;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface CertificateInstaller {
    boolean installCertificate(ComponentName componentName, byte[] content, String alias);

    void uninstallCertificate(ComponentName componentName, byte[] payload, String alias);

    boolean installKeyPair(ComponentName componentName, PrivateKey privateKey, Certificate certificate, String alias, byte[] content, String password);

    boolean removeKeyPair2(ComponentName componentName, String string);

    boolean isAvailable();
}
