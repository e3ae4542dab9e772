/*
 * Reinstalls stored certificates after the password-policy-applied bus message, but only when the
 * restore preference is enforced. For each listed certificate that has raw bytes in the data store
 * and whose alias still has a key pair in vendor storage, it removes the old entry and then
 * installs the bytes again with the stored password. Outcomes are only logged; nothing is returned
 * or retried.
 */
package certificate;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import policy.feature.ApplyResult;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CertificateRepairer {

  private static final Logger LOG = LoggerFactory.getLogger(CertificateRepairer.class);
  private final VendorCertificateManager credentialStorage;
  private final CertificateStore2 dataStore;
  private final CertificateInstaller3 certificateChecker;
  private final CertificateRepository3 repairSource;
  private final CertificateRestorePreference restorePreference;

  @Inject
  public CertificateRepairer(VendorCertificateManager credentialStorage, CertificateStore2 store,
                             CertificateRepository3 repairSource, CertificateInstaller3 checker, CertificateRestorePreference restorePreference)
  {
    this.credentialStorage = credentialStorage;
    this.dataStore = store;
    this.certificateChecker = checker;
    this.repairSource = repairSource;
    this.restorePreference = restorePreference;
  }

  /**
   * The type is decided from the bytes alone: bytes that parse as a plain certificate install as
   * CERT, and anything else is assumed to be PKCS12.
   */
  private void restoreCertificate(byte[] certBytes, CertificateMetadata certInfo) {
    CertificateType type = CertificateUtils.isParsableCertificate(certBytes) ? CertificateType.CERT : CertificateType.PKCS12;
    // Removal runs before the install so the same issuer and serial are not left installed twice;
    // the false flag is passed through as is.
    boolean deleteResult = certificateChecker.removeCertificate(certInfo.getIssuerDn(), certInfo.getSerialNumber(), false);
    String pass = dataStore.getPassword(certInfo);
    // Install is evaluated first, so it runs even when removal failed; success is reported only
    // when both steps succeeded, e.g. removal false with install SUCCESS logs false.
    boolean installResult = ApplyResult.SUCCESS == credentialStorage.install(certInfo.getAlias(), certBytes, type, pass)
            && deleteResult == true;
    LOG.debug("Restoring certificate with alias {}: success: {} ", certInfo.getAlias(), installResult);
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.password-policy-applied"))
  public void repairIfNeeded() {
    // When the preference is not enforced, the message is ignored and no certificate is touched.
    boolean shouldRepair = restorePreference.isRestoreEnforced();
    LOG.debug("Certificate repair required: {}", shouldRepair);
    if (shouldRepair) {
      repairCertificates();
    }
  }

  /**
   * Returns early on a null or empty list; otherwise each certificate is handled on its own, so
   * one that has no stored bytes does not stop the rest.
   */
  protected void repairCertificates() {
    List<CertificateMetadata> certificateList = repairSource.listCertificates();
    if(certificateList == null) {
      LOG.debug("Certificate List is Null.");
      return;
    }
    if(certificateList.isEmpty()) {
      LOG.debug("Certificate List is empty. Nothing to Repair");
      return;
    }
    for (CertificateMetadata certificate : certificateList) {
      LOG.debug("{} Certificate to be installed ... ", certificate.getAlias());
      byte[] rawData = dataStore.getContent(certificate);
      if (rawData == null) {
        LOG.error("Certificate with alias: {} has no rawData on agent DB", certificate.getAlias());
      } else {
        // Certificates whose alias no longer has a key pair are skipped without a log line.
        if (credentialStorage.hasKeyPair(certificate.getAlias())) {
          restoreCertificate(rawData, certificate);
        }
      }
    }
  }
}
