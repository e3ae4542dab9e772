/*
 * Writes application restrictions for a target package through DevicePolicyManager, acting as the
 * injected admin component. The managed-device modules bind it as the RestrictionsApplier behind
 * FrpPolicyController.
 */
package pelmerix;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DevicePolicyRestrictionsApplier implements RestrictionsApplier {

    private static final Logger logger = LoggerFactory.getLogger(DevicePolicyRestrictionsApplier.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    DevicePolicyRestrictionsApplier(DevicePolicyManager devicePolicyManager, @Admin ComponentName adminComponent) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void applyRestrictions(String packageName, Bundle bundle) {
        logger.debug("Apply restrictions for the {}", packageName);
        // The platform replaces the package's whole restrictions set on each call, so an empty
        // bundle clears keys written earlier.
        devicePolicyManager.setApplicationRestrictions(adminComponent, packageName, bundle);
    }
}
