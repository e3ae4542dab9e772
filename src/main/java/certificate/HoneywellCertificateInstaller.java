/*
 * Extends CertificateInstallerImpl. When the Honeywell cert installer package is installed and a
 * pending certificate is PKCS12, its store entry is removed with removeWithUsage before the normal
 * install from the store runs.
 */
package certificate;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;
import policy.feature.ApplyResult;

public class HoneywellCertificateInstaller extends CertificateInstallerImpl {
    private final ApplicationInstallationInfoManager installationInfo;

    @Inject
    public HoneywellCertificateInstaller(VendorCertificateManager remover, PendingCertStore certificateStore,
                                         PkcsKeyExtractor policy, ApplicationInstallationInfoManager installationInfo) {
        super(remover, certificateStore, policy);
        this.installationInfo = installationInfo;
    }

    /**
     * Both conditions must hold; a CERT entry, or a device without that package, takes the plain
     * parent path.
     */
    private boolean needsHoneywellInstaller(PendingCertStore.PendingCert pendingCert) {
        return installationInfo.isApplicationInstalled("com.honeywell.certinstaller") &&
                CertificateType.PKCS12 == pendingCert.getCertificateType();
    }

    @Override
    protected ApplyResult installFromStore(PendingCertStore.PendingCert pendingCert) {
        if (needsHoneywellInstaller(pendingCert)) {
            certificateStore.removeWithUsage(pendingCert.getIssuerDn(), pendingCert.getSerialNumber());
        }

        return super.installFromStore(pendingCert);
    }
}
