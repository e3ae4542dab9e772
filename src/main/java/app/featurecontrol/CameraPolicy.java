/*
 * Turns the device camera off or on through DevicePolicyManager for the injected admin component,
 * acting as a RestrictionController3. Both enable and disable go through setCameraDisabled, which
 * registers the value with LogRegistry, logs it and then calls the platform. isEnabled reads the
 * state back from the same manager for the same component.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.logging.LogEntry;
import app.logging.LogRegistry;

public class CameraPolicy implements RestrictionController3 {

    private static final Logger LOGGER = LoggerFactory.getLogger(CameraPolicy.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public CameraPolicy(@Admin final ComponentName adminComponent, final DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    private void setCameraDisabled(final boolean disabled) throws FeatureControlException {
        // The log entry is registered before the platform call, so it is recorded even when that
        // call then fails.
        LogRegistry.register(new LogEntry("DisableCamera", disabled));

        LOGGER.info("Setting DisableCamera feature to {}", disabled);

        try {
            devicePolicyManager.setCameraDisabled(adminComponent, disabled);
        } catch (final Exception e) {
            LOGGER.error("Failed with exception: ", e);

            // Any exception from the platform call is wrapped, so callers only have to handle
            // FeatureControlException.
            throw new FeatureControlException(e);
        }
    }

    @Override
    public boolean isEnabled() {
        // True means the camera is disabled, that is, the restriction is in force. This read is
        // not wrapped, so its exceptions pass through unchanged.
        return devicePolicyManager.getCameraDisabled(adminComponent);
    }

    @Override
    public void enable() throws FeatureControlException {
        // Enabling the restriction means disabling the camera, hence true here and false in
        // disable.
        setCameraDisabled(true);
    }

    @Override
    public void disable() throws FeatureControlException {
        setCameraDisabled(false);
    }
}
