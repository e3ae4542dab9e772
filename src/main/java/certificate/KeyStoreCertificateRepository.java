/*
 * Adapts CertificateKeyStore to VendorCertificateManager. Certificates are addressed by the string
 * form of their CertificateType plus an alias, and SslFailure from the store is turned into a
 * false or FAILURE result instead of an exception.
 */
package certificate;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import error.wrapper.SslFailure;
import certstore.CertificateKeyStore;
import policy.feature.ApplyResult;

public class KeyStoreCertificateRepository implements VendorCertificateManager {

  private static final Logger log = LoggerFactory.getLogger(KeyStoreCertificateRepository.class);

  private final CertificateKeyStore certificateKeyStore;

  @Inject
  public KeyStoreCertificateRepository(CertificateKeyStore certificateKeyStore) {
    this.certificateKeyStore = certificateKeyStore;
  }

  @Override
  public boolean remove(String alias, boolean isCertificate) {
    boolean result;
    try {
      // The boolean selects the type key: true uses CERT, false uses PKCS12, so the same alias
      // under the other type is not removed.
      result = this.certificateKeyStore.remove(String.valueOf(isCertificate ? CertificateType.CERT : CertificateType.PKCS12), alias);
    } catch (SslFailure sslFailure) {
      log.error("Failed removing certificate", sslFailure);
      result = false;
    }
    return result;
  }

  @Override
  public ApplyResult install(String alias, byte[] data, CertificateType type, String password) {
    boolean result;
    try {
      // A failure the store reports by returning false and one it reports by throwing SslFailure
      // both become FAILURE.
      result = this.certificateKeyStore.install(String.valueOf(type),
          data, password, alias, false);
    } catch (SslFailure sslFailure) {
      log.error("Failed adding certificate", sslFailure);
      result = false;
    }
    return result ? ApplyResult.SUCCESS : ApplyResult.FAILURE;
  }

  @Override
  public boolean hasKeyPair(String alias) {
    // Looks up the alias alone, with no type key, unlike remove and install; an SslFailure here is
    // not caught.
    return this.certificateKeyStore.contains(alias);
  }
}
