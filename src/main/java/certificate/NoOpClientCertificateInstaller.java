/*
 * A validator that rejects every password and every certificate, regardless of input.
 */
package certificate;

public class NoOpClientCertificateInstaller implements CertificateValidator {

  @Override
  public boolean isMatchingPassword(byte[] certificateBytes, String password) {
    return false;
  }

  @Override
  public boolean isValidCertificate(CertificateMetadata certificateMetadata) {
    return false;
  }
}
