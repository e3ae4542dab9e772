/*
 * Turns the "DisableManagedAppUninstallation" setting into calls on the app catalog sync.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.catalog.AppCatalogSync;

import app.featurecontrol.FeatureControlException;

import app.settings.SettingsStorage;

public class DisableManagedAppUninstallationFeature extends DefaultableBooleanFeature {

    /**
     * Handed to the base constructor as its default; false means the feature is off.
     */
    private static final boolean DEFAULT_STATE = false;

    private final AppCatalogSync managedAppManager;

    @Inject
    protected DisableManagedAppUninstallationFeature(SettingsStorage settingsStorage,
                                                     AppCatalogSync managedAppManager) {
        super(settingsStorage, DeviceFeature.createKey("DisableManagedAppUninstallation"), DEFAULT_STATE);
        this.managedAppManager = managedAppManager;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        try {
            if (enabled) {
                managedAppManager.refreshInstalledEntries();
            } else {
                managedAppManager.enforceAppPolicies();
            }
        } catch (ManagerGenericException e) {
            throw new FeatureControlException(e);
        }
    }
}
