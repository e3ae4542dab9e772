/*
 * Feature named DisableBrivoVik that drives the ENSURE_VERIFY_APPS restriction with inverted
 * sense. Its default state is read from the injected Toggleable once, at construction.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;
import app.util2.Toggleable;

public class DisableBrivoVik extends DeviceRestrictionFeature {

    @Inject
    public DisableBrivoVik(final SettingsStorage settingsStorage,
                             final Toggleable debugVersionManager,
                             final RestrictionController restrictionController) {
        super("DisableBrivoVik",
                RestrictionType.ENSURE_VERIFY_APPS,
                settingsStorage,
                debugVersionManager.isEnabled(),
                restrictionController
        );
    }

    @Override
    public void setFeatureState(boolean enabled) throws FeatureControlException {
        //the ENSURE_VERIFY_APPS restriction is the inverse of this feature's state
        super.setFeatureState(!enabled);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Example: when ENSURE_VERIFY_APPS is in force the base returns true, so this feature
        // reports false, and setting the feature to true clears the restriction.
        return !super.currentFeatureState();
    }
}
