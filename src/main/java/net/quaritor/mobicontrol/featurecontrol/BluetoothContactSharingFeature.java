/*
 * Drives the DisableBluetoothContactSharing setting through the injected ContactSharingPolicy. A
 * true setting applies its restriction and false removes it, and the current state is read back
 * from the policy.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.ContactSharingPolicy;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class BluetoothContactSharingFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(BluetoothContactSharingFeature.class);

    private final ContactSharingPolicy contactSharingController;

    @Inject
    public BluetoothContactSharingFeature(ContactSharingPolicy contactSharingController, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableBluetoothContactSharing"));

        this.contactSharingController = contactSharingController;
    }

    @Override
    protected void setFeatureState(boolean isEnabled) throws FeatureControlException {
        logger.info("Setting Disable Bluetooth Contact Sharing feature to {}", isEnabled);
        try {
            if (isEnabled) {
                this.contactSharingController.applyRestriction();
            } else {
                this.contactSharingController.removeRestriction();
            }
        } catch (final Exception ex) {
            logger.error("", ex);
            throw new FeatureControlException(ex);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            boolean contactSharingEnabled = this.contactSharingController.isRestrictionActive();

            return !contactSharingEnabled;
        } catch (SecurityException e) {
            throw new FeatureControlException("Error checking current feature state", e);
        }
    }
}
