/*
 * Binds the stored feature key DisableEmbeddedSims to the DISALLOW_EMBEDDED_SIMS restriction, with
 * storage and enforcement handled by DeviceRestrictionFeature and the injected
 * RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class EmbeddedSimsRestriction extends DeviceRestrictionFeature {

    @Inject
    public EmbeddedSimsRestriction(final SettingsStorage settingsStorage, final RestrictionController deviceFeatureControlManager) {
        super("DisableEmbeddedSims", RestrictionType.DISALLOW_EMBEDDED_SIMS, settingsStorage, deviceFeatureControlManager);
    }
}
