/*
 * Carries out the CertificateInstaller operations directly through DevicePolicyManager. Every call
 * passes null as the admin component, and isAvailable() always reports true.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.inject.Inject;

public final class DevicePolicyCertStore implements CertificateInstaller {
  private final DevicePolicyManager policyManager;

  @Inject
  public DevicePolicyCertStore(DevicePolicyManager devicePolicyManager) {
    this.policyManager = devicePolicyManager;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  /**
   * The admin and alias arguments are ignored; the CA certificate is identified only by its bytes.
   */
  @Override
  public boolean installCertificate(ComponentName admin, byte[] certificateData, String alias) {
    return policyManager.installCaCert(null, certificateData);
  }

  /**
   * The raw data and password are ignored; only the already-decoded key, certificate and alias
   * reach DevicePolicyManager.
   */
  @Override
  public boolean installKeyPair(ComponentName admin, PrivateKey key, Certificate certificate, String alias, byte[] data, String password) {
    return policyManager.installKeyPair(null, key, certificate, alias);
  }

  /**
   * The alias is ignored; removal matches the CA certificate by its bytes.
   */
  @Override
  public void uninstallCertificate(ComponentName admin, byte[] data, String alias) {
    policyManager.uninstallCaCert(null, data);
  }

  @Override
  public boolean removeKeyPair2(ComponentName admin, String alias) {
    return policyManager.removeKeyPair(null, alias);
  }
}
