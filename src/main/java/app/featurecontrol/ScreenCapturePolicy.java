/*
 * Restriction feature that switches screen capture through DevicePolicyManager for the injected
 * admin component. isEnabled reports capture as allowed when the manager says it is not disabled.
 * enable and disable both go through one helper, which inverts its flag, logs the new setting and
 * wraps any failure in FeatureControlException.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenCapturePolicy implements RestrictionFeature {

    private static final Logger logger = LoggerFactory.getLogger(ScreenCapturePolicy.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public ScreenCapturePolicy(@Admin ComponentName admin, DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = admin;
    }

    /**
     * The flag means capture is allowed. disable() passes false, so the manager receives true and
     * capture is turned off; enable() does the reverse.
     */
    private void setScreenCaptureDisabled(final boolean isEnabled) throws FeatureControlException {
        logger.info("Setting ScreenCaptureDisabled to {}", !isEnabled);
        try {
            devicePolicyManager.setScreenCaptureDisabled(adminComponent, !isEnabled);
        } catch (final Exception e) {
            logger.error("Exception: ", e);
            throw new FeatureControlException(e);
        }
    }

    @Override
    public boolean isEnabled() {
        return !devicePolicyManager.getScreenCaptureDisabled(adminComponent);
    }

    @Override
    public void disable() throws FeatureControlException {
        setScreenCaptureDisabled(false);
    }

    @Override
    public void enable() throws FeatureControlException {
        setScreenCaptureDisabled(true);
    }
}
