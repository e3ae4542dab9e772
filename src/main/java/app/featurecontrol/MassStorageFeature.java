/*
 * Parent-profile restriction step that ties the DisableMassStorage setting to the
 * DISALLOW_USB_FILE_TRANSFER restriction type. All behaviour is inherited from
 * ParentProfileRestrictionFeature.
 */
package app.featurecontrol;

import javax.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.core.ParentProfile;

public class MassStorageFeature extends ParentProfileRestrictionFeature {

    @Inject
    public MassStorageFeature(
            final SettingsStorage settings,
            @ParentProfile final RestrictionController restrictionController
    ) {
        super("DisableMassStorage", RestrictionType.DISALLOW_USB_FILE_TRANSFER, settings, restrictionController);
    }
}
