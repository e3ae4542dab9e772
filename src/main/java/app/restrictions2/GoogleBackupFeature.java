/*
 * Ties the DisableGoogleBackup setting to an OwnerFeature restriction controller. setFeatureState
 * chooses between applyRestriction and removeRestriction, and currentFeatureState reports the
 * negation of isRestrictionActive.
 */
package app.restrictions2;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.OwnerFeature;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * <p>
 * Implements GoogleBackup feature control using OwnerFeature.
 */
public class GoogleBackupFeature extends SettingsBooleanFeature {
    private final OwnerFeature backupManager;

    @Inject
    public GoogleBackupFeature(OwnerFeature backupManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableGoogleBackup"));
        this.backupManager = backupManager;
    }

    @Override
    public void setFeatureState(boolean state) throws FeatureControlException {
        // State true calls removeRestriction and false calls applyRestriction. After a successful
        // setFeatureState(b), isRestrictionActive is !b and currentFeatureState reads back b.
        if (state) {
            backupManager.removeRestriction();
        } else {
            backupManager.applyRestriction();
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Returns true when backup is off, the inverse of isRestrictionActive().
        return !backupManager.isRestrictionActive();
    }
}
