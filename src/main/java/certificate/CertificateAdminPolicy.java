/*
 * Device-policy certificate installer that adds two steps to DevicePolicyCertificateInstaller2.
 * Key-pair removal runs with the installer disabled, and the enabled state is restored afterwards.
 * After AFW provisioning completes, it registers this app's package as the device's certificate
 * installer.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

@Subscriber
public class CertificateAdminPolicy extends DevicePolicyCertificateInstaller2 {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateAdminPolicy.class);
    private final AfwPreferences stageProvider;


    @Inject
    public CertificateAdminPolicy(@Admin ComponentName adminComponent,
                                  DevicePolicyManager dpm,
                                  final CertificateInstaller installer,
                                  CertificateRepository2 certificateMetadataStorage,
                                  CertificateStore2 certificateStore,
                                  PkcsKeyExtractor pkcsKeyExtractor,
                                  UserManager userManager,
                                  Context context,
                                  AfwPreferences stageProvider) {
        super(adminComponent, dpm, installer, certificateMetadataStorage, certificateStore, pkcsKeyExtractor, userManager, context);
        this.stageProvider = stageProvider;
    }

    /**
     * Synchronized, so one removal's disable, remove and re-enable sequence cannot interleave with
     * another removal on the same instance.
     */
    @Override
    protected synchronized boolean removeCertificateFromDevice(ComponentName adminComponent, String alias) {
        // when enabled, disable while removing and enable again afterwards
        boolean removed;
        // The enabled state is turned back on only if it was on before, so an installer that was
        // already disabled stays disabled.
        if (isEnabled()) {
            setEnabled(false);
            removed = getCertificateInstaller().removeKeyPair2(adminComponent, alias);
            setEnabled(true);
        } else {
            removed = getCertificateInstaller().removeKeyPair2(adminComponent, alias);
        }
        return removed;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"))
    public void onProvisionComplete() {
        if (stageProvider.getProvisioningStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            LOG.debug("Set agent as certificate installer");
            // DevicePolicyManager.setCertInstallerPackage lets the named package manage
            // certificates on behalf of the admin, so this app's own package becomes that
            // delegate.
            getDevicePolicyManager().setCertInstallerPackage(getAdminComponent(), getContext().getPackageName());
        }
    }
}
