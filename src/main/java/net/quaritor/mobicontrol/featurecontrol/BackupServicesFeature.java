/*
 * Turns the stored EnableBackupServices boolean into a DevicePolicyManager call that enables or
 * disables backup services for the admin component. The current state is read back from the
 * device.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupServicesFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(BackupServicesFeature.class);
    private static final SettingsKey BACKUP_SERVICES_KEY = DeviceFeature.createKey("EnableBackupServices");

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    protected BackupServicesFeature(DevicePolicyManager devicePolicyManager, @Admin ComponentName adminComponent,
                                    SettingsStorage settingsStorage) {
        super(settingsStorage, BACKUP_SERVICES_KEY, false, true);
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean isEnabled) throws FeatureControlException {
        logger.info("Setting Enable Backup Services feature to {}", isEnabled);
        try {
            devicePolicyManager.setBackupServiceEnabled(adminComponent, isEnabled);
        } catch (final Exception ex) {
            logger.error("", ex);
            throw new FeatureControlException(ex);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return devicePolicyManager.isBackupServiceEnabled(adminComponent);
    }
}
