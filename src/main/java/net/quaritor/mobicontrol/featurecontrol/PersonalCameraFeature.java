/*
 * Maps the DisableCameraOnPersonal setting onto setCameraDisabled on a DevicePolicyManager
 * injected for the parent profile. True disables the camera on the personal side and false
 * re-enables it.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

/**
 * Enables or disables the camera on the personal side.
 */
public class PersonalCameraFeature extends SettingsBooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(PersonalCameraFeature.class);
    private final ComponentName adminComponent;
    private final DevicePolicyManager parentPolicyManager;

    @Inject
    public PersonalCameraFeature(@Admin ComponentName adminComponent, @ParentProfile DevicePolicyManager parentPolicyManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableCameraOnPersonal"));
        this.adminComponent = adminComponent;
        this.parentPolicyManager = parentPolicyManager;
    }

    @Override
    public void setFeatureState(final boolean apply)
            throws FeatureControlException {
        // The entry is registered before the policy call, so the requested value is logged even
        // when the call then fails.
        LogRegistry.register(new LogEntry("DisableCameraOnPersonal", apply));
        logger.info("Setting DisableCameraOnPersonal feature to {}", apply);
        // Every exception, runtime ones included, is logged and rethrown as
        // FeatureControlException.
        try {
            parentPolicyManager.setCameraDisabled(adminComponent, apply);
        } catch (Exception ex) {
            logger.error("Failed with exception: ", ex);
            throw new FeatureControlException(ex);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return parentPolicyManager.getCameraDisabled(adminComponent);
    }
}
