/*
 * Installs certificates through the external installer app when the app is present and the data is
 * PKCS12; all other cases go to the parent intent installer. If the app throws, the bytes are
 * parsed for metadata, and a pending entry with any key bytes that can be extracted is recorded.
 * The request then continues through the parent install. Certificates whose metadata cannot be
 * parsed fail without a pending entry.
 */
package certificate;

import android.content.Context;

import app.broadcast.ReceiverRegistrar;
import policy.feature.ApplyResult;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoneywellIntentCertificateInstaller extends IntentCertInstaller {
    private static final Logger LOG = LoggerFactory.getLogger(HoneywellIntentCertificateInstaller.class);

    private final Context context;
    private final ApplicationInstallationInfoManager installationInfoManager;
    private final PendingCertStore pendingCertStore;
    private final PkcsKeyExtractor keyExtractor;
    private final List<String> installerParams;
    private final ReceiverRegistrar paramsResolver;

    @Inject
    public HoneywellIntentCertificateInstaller(Context context, ApplicationInstallationInfoManager installationInfoManager,
                                               PendingCertStore pendingCertStore,
                                               PkcsKeyExtractor keyExtractor,
                                               @Named("certinstaller params") List<String> installerParams,
                                               ReceiverRegistrar paramsResolver) {
        super(context);
        this.context = context;
        this.installationInfoManager = installationInfoManager;
        this.pendingCertStore = pendingCertStore;
        this.keyExtractor = keyExtractor;
        this.installerParams = installerParams;
        this.paramsResolver = paramsResolver;
    }

    /**
     * Metadata must be present; otherwise FAILURE is returned before anything is stored or
     * installed.
     */
    private ApplyResult installWithExtractedKeys(Optional<CertificateMetadata> ci, String alias, byte[] bytes, String pwd, CertificateType certificateType) {
        if (ci.isPresent()) {
            // Starts as an all-null bundle, so a failed extraction still lets the pending entry be
            // written, with null public and private key bytes.
            CertificateBundle keys = new CertificateBundle(null, null, null);
            try {
                keys = keyExtractor.extractKeyPair(bytes, pwd);
            } catch (CertificateException2 e) {
                LOG.error("Could not extract private or public key from certificate automatically. Ask user for password", e);
            }

            // The pending entry is keyed by issuer DN and serial number and marked "silent"; it is
            // written before the parent install runs.
            pendingCertStore.add(ci.get().getIssuerDn(), ci.get().getSerialNumber(), bytes, certificateType, pwd, alias, keys.getPublicKeyBytes(), keys.getPrivateKeyBytes(), "silent");

            return super.install(alias, bytes, certificateType, pwd);
        }

        return ApplyResult.FAILURE;
    }

    @Override
    public ApplyResult install(String name, byte[] data, CertificateType type, String key) {
        // Both conditions are required: CERT data goes to the parent even when the app is
        // installed.
        if (installationInfoManager.isApplicationInstalled("com.honeywell.certinstaller") && type == CertificateType.PKCS12) {
            try {
                // A false answer from the app becomes FAILURE straight away; only a
                // CertificateInstallException falls through to the parsing path below.
                return HoneywellCertInstaller.installCertificate(context, name, data, key, installerParams, paramsResolver) ? ApplyResult.SUCCESS : ApplyResult.FAILURE;
            } catch (CertificateInstallException e) {
                LOG.error("Fallback to generic API ", e);
            }

            // The install key doubles as the PKCS12 password when reading the metadata.
            Optional<CertificateMetadata> metadata = CertificateUtils.parseCertificateInfo(data, key);
            return installWithExtractedKeys(metadata, name, data, key, type);
        } else {
            LOG.debug("Honeywell cert installer application not installed, fallback to default cert installer");
            return super.install(name, data, type, key);
        }
    }
}
