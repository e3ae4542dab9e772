/*
 * Applies DisableUltraWideband as DISALLOW_ULTRA_WIDEBAND through the @ParentProfile-qualified
 * RestrictionController and the ParentProfileRestrictionFeature base. It uses the same key as
 * UltraWidebandRestriction.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class ParentUltraWidebandRestriction extends ParentProfileRestrictionFeature {

    @Inject
    public ParentUltraWidebandRestriction(
            final SettingsStorage settingsStorage, @ParentProfile final RestrictionController deviceFeatureControlManager) {

        super("DisableUltraWideband", RestrictionType.DISALLOW_ULTRA_WIDEBAND, settingsStorage, deviceFeatureControlManager);
    }
}
