/*
 * Parent-profile variant of the NFC feature: it uses the same DisableNFC name and DISALLOW_NFC
 * restriction, applied through the RestrictionController bound with the ParentProfile qualifier.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class DisableNfcParentProfile extends ParentProfileRestrictionFeature {
    @Inject
    public DisableNfcParentProfile(SettingsStorage settingsStorage, @ParentProfile RestrictionController deviceFeatureControlManager) {
        super("DisableNFC", RestrictionType.DISALLOW_NFC, settingsStorage, deviceFeatureControlManager);
    }
}
