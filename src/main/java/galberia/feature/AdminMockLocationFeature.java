/*
 * Reads and writes the mock-location setting through GalbeRiaPolicy, but each call first checks
 * device admin through LgAdminPolicy. When admin is off, the check asks for activation and then
 * throws, so that call fails and the policy is not touched. Wrapped errors from either policy are
 * rethrown as FeatureControlException, so callers see only that one checked type.
 */
package galberia.feature;

import javax.inject.Inject;

import errors3.WrappedException;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.MockLocationSetting;
import lg.policy.LgAdminPolicy;
import lg.policy.GalbeRiaPolicy;
import errors3.WrappedErrorException;

public class AdminMockLocationFeature implements MockLocationSetting {

    private final GalbeRiaPolicy mockLocationManager;
    private final LgAdminPolicy adminManager;

    @Inject
    public AdminMockLocationFeature(GalbeRiaPolicy mockLocationManager, LgAdminPolicy adminManager) {
        this.mockLocationManager = mockLocationManager;
        this.adminManager = adminManager;
    }

    /**
     * The exception is thrown after enableAdmin returns, whatever it did, so only a later call can
     * reach the mock-location policy.
     */
    private void enableAdminIfRequired() throws WrappedException, FeatureControlException {
        if (!adminManager.isAdminEnabled()) {
            adminManager.enableAdmin();
            throw new FeatureControlException("[LgSotiMdm20DisableMockLocationsManager][enableAdminIfRequired] Device admin is not activated");
        }
    }


    @Override
    public boolean isMockLocationsEnabled() throws FeatureControlException {
        try {
            enableAdminIfRequired();
            return mockLocationManager.getAllowMockLocation();
        } catch (WrappedErrorException | WrappedException e) {
            throw new FeatureControlException(e);
        }

    }

    @Override
    public void setMockLocationsEnabled(boolean enabled) throws FeatureControlException {
        try {
            enableAdminIfRequired();
            mockLocationManager.setAllowMockLocation(enabled);
        } catch (WrappedErrorException | WrappedException e) {
            throw new FeatureControlException(e);
        }
    }
}
