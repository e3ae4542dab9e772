/*
 * Feature named DisableEmbeddedSims that toggles the DISALLOW_EMBEDDED_SIMS restriction through
 * the RestrictionController bound with the ParentProfile qualifier; its behaviour comes entirely
 * from the base class.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class DisableEmbeddedSims extends ParentProfileRestrictionFeature {
    @Inject
    public DisableEmbeddedSims(SettingsStorage settingsStorage, @ParentProfile RestrictionController deviceFeatureControlManager) {
        super("DisableEmbeddedSims", RestrictionType.DISALLOW_EMBEDDED_SIMS, settingsStorage, deviceFeatureControlManager);
    }
}
