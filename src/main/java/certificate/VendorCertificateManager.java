/*
 * Vendor-specific contract for installing, removing and checking key pairs by a subject-key alias.
 */
package certificate;

import policy.feature.ApplyResult;

public interface VendorCertificateManager {
    ApplyResult install(String subjectKey, byte[] data, CertificateType cfgInfo, String keyStorePasswd);

    boolean remove(String subkeyKey, boolean serial);

    boolean hasKeyPair(String subjectKey);
}
