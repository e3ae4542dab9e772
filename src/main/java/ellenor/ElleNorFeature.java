/*
 * Exposes a boolean device feature whose on/off state is applied and read through an
 * ElleNorAccessManager rather than computed here, while the settings storage and key go to the
 * SettingsBooleanFeature base.
 */
package ellenor;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public final class ElleNorFeature extends SettingsBooleanFeature {

    /**
     * Not final, so setAccessManager can swap the manager after injection, and later state calls
     * use whichever one is current.
     */
    private ElleNorAccessManager accessManager;

    @Inject
    public ElleNorFeature(ElleNorAccessManager elleNorAccessFeatureManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("ElleNorAccess"));
        accessManager = elleNorAccessFeatureManager;
    }

    public final ElleNorAccessManager getAccessManager() {
        return accessManager;
    }

    public final void setAccessManager(ElleNorAccessManager elleNorAccessManager) {
        accessManager = elleNorAccessManager;
    }

    @Override
    public void setFeatureState(boolean enable) throws FeatureControlException {
        if(enable) {
            accessManager.enable();
        } else {
            accessManager.disable();
        }
    }

    /**
     * The primitive result is boxed, so this never returns null.
     */
    @Override
    public Boolean currentFeatureState() {
        return accessManager.isEnabled();
    }
}
