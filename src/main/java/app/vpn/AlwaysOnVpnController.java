/*
 * Applies a VPN profile through the inherited Knox policy path and then re-asserts the device's
 * always-on VPN setting. After the parent applyProfile returns, the package currently registered
 * as always-on for the admin component is read back and written again with lockdown enabled.
 * Failures in that re-apply step are only logged and never change the returned result.
 */
package app.vpn;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.FeatureException;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;

public class AlwaysOnVpnController extends KnoxVpnPolicyManager {
    private static final Logger LOG = LoggerFactory.getLogger(AlwaysOnVpnController.class);
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public AlwaysOnVpnController(@Admin ComponentName adminComponent,
                                 DevicePolicyManager devicePolicyManager,
                                 NetMotionVpnManager netMotionVpnManager,
                                 CertificateRepository2 certificateStore,
                                 CertificateStore2 certificateStore2) {
        super(netMotionVpnManager, certificateStore, certificateStore2);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * Does nothing when no always-on package is set, null or empty alike. A missing package or an
     * unsupported device only logs, so callers never see these two exceptions.
     */
    private void reapplyAlwaysOnVpn() {
        try {
            String currentPackage = devicePolicyManager.getAlwaysOnVpnPackage(adminComponent);
            LOG.debug("Current state: {}", currentPackage);

            if (currentPackage != null && !currentPackage.isEmpty()) {
                devicePolicyManager.setAlwaysOnVpnPackage(adminComponent, currentPackage, true);
            }
        } catch (PackageManager.NameNotFoundException | UnsupportedOperationException e) {
            LOG.error("", e);
        }
    }

    @Override
    public boolean applyProfile(VpnProfile vpnProfile) throws FeatureException {
        boolean applied = super.applyProfile(vpnProfile);
        // Runs even when the parent returns false, but not when the parent throws
        // FeatureException.
        reapplyAlwaysOnVpn();
        return applied;
    }
}
