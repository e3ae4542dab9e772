/*
 * Concrete subclass of DeviceRestrictionFeature used as the base for the parent-profile features.
 * Both constructors only forward their arguments, and which RestrictionController is used depends
 * on what each caller passes in.
 */
package devicepolicy2;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public class ParentProfileRestrictionFeature extends  DeviceRestrictionFeature {
    @Inject
    protected ParentProfileRestrictionFeature(String featureName,
                                             RestrictionType restriction,
                                             SettingsStorage settingsStorage,
                                             RestrictionController restrictionManager) {
        super(featureName, restriction, settingsStorage, restrictionManager);
    }

    @Inject
    protected ParentProfileRestrictionFeature(String featureName,
                                              RestrictionType restriction,
                                              SettingsStorage settingsStorage,
                                              boolean defaultState,
                                              @ParentProfile RestrictionController restrictionManager) {
        // This overload lets a subclass choose the default state instead of the false supplied by
        // the four-argument path.
        super(featureName, restriction, settingsStorage, defaultState, restrictionManager);
    }
}
