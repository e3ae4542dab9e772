/*
 * Fetches the device manager's enterprise VPN policy and wraps it in an Optional, so callers see
 * absent both when the manager returns null and when the method is missing on the running
 * platform.
 */
package app.vpn;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseVpnPolicy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseVpnPolicyProvider {
    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseVpnPolicyProvider.class);

    private final EnterpriseDeviceManager deviceManager;

    @Inject
    EnterpriseVpnPolicyProvider(EnterpriseDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public Optional<EnterpriseVpnPolicy> getVpnPolicy() {
        try {
            return Optional.fromNullable(deviceManager.getEnterpriseVpnPolicy());
        } catch (NoSuchMethodError e) {
            LOG.debug("failed to bind EnterpriseVpnPolicy.class", e);
        }
        return Optional.absent();
    }
}
