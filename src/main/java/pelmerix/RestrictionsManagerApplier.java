/*
 * Writes application restrictions through DeviceDpmWrapper, which takes no admin component here.
 * The COPE managed-profile module binds it as the RestrictionsApplier behind FrpPolicyController.
 */
package pelmerix;

import android.os.Bundle;

import javax.inject.Inject;

import device.policy.DeviceDpmWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RestrictionsManagerApplier implements RestrictionsApplier {

    private static final Logger logger = LoggerFactory.getLogger(RestrictionsManagerApplier.class);

    private final DeviceDpmWrapper restrictionsManager;

    @Inject
    RestrictionsManagerApplier(DeviceDpmWrapper restrictionsManager) {
        this.restrictionsManager = restrictionsManager;
    }

    @Override
    public void applyRestrictions(String packageName, Bundle bundle) {
        logger.debug("Apply restrictions for the {}", packageName);
        restrictionsManager.setApplicationRestrictions(packageName, bundle);
    }
}
