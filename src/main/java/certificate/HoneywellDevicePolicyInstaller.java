/*
 * Installs a key pair through the external installer app named by package in installKeyPair when
 * that app is installed, and otherwise through the parent device-policy installer. The parent path
 * is also used when the app path throws CertificateInstallException. Both fallback paths go
 * through one private helper so they pass identical arguments to the parent.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.broadcast.ReceiverRegistrar;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoneywellDevicePolicyInstaller extends DevicePolicyCertificateInstaller {
    private static final Logger LOG = LoggerFactory.getLogger(HoneywellDevicePolicyInstaller.class);
    private final Context context;
    private final ApplicationInstallationInfoManager appInstallationInfo;
    /**
     * Injected parameter list for the external installer, passed together with the receiver
     * registrar on each install through the app.
     */
    private final List<String> installerParams;
    private final ReceiverRegistrar paramsResolver;

    @Inject
    public HoneywellDevicePolicyInstaller(final DevicePolicyManager manager,
                                          final Context context,
                                          final ApplicationInstallationInfoManager appInstallationInfo,
                                          @Named("certinstaller params") List<String> installerParams,
                                          ReceiverRegistrar paramsResolver) {
        super(manager);
        this.context = context;
        this.appInstallationInfo = appInstallationInfo;
        this.installerParams = installerParams;
        this.paramsResolver = paramsResolver;
    }

    /**
     * Calls the parent implementation explicitly; calling installKeyPair here would route back
     * into the override below.
     */
    private boolean installWithDefault(ComponentName admin, PrivateKey privateKey, Certificate certificate, String alias, byte[] password, String certificateName) {
        return super.installKeyPair(admin, privateKey, certificate, alias, password, certificateName);
    }

    @Override
    public boolean installKeyPair(ComponentName admin, PrivateKey privateKey, Certificate certificate, String alias, byte[] password, String certificateName) {
        if (appInstallationInfo.isApplicationInstalled("com.honeywell.certinstaller")) {
            try {

                // On this path the private key and certificate objects are not passed; the app
                // gets the alias, password and certificate name. A false result is returned as is,
                // and only an exception leads to the parent fallback.
                return HoneywellCertInstaller.installCertificate(context, alias, password, certificateName, installerParams, paramsResolver);
            } catch (CertificateInstallException e) {
                LOG.error("Fallback to Google API ", e);
                return installWithDefault(admin, privateKey, certificate, alias, password, certificateName);
            }
        } else {
            LOG.debug("Honeywell cert installer application not installed, fallback to default cert installer");
            return installWithDefault(admin, privateKey, certificate, alias, password, certificateName);
        }
    }
}
