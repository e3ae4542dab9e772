/*
 * Binds the stored feature key DisableAssistContent to the DISALLOW_ASSIST_CONTENT device
 * restriction, leaving storage and enforcement to DeviceRestrictionFeature and the injected
 * RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class AssistContentRestriction extends DeviceRestrictionFeature {

    @Inject
    public AssistContentRestriction(final SettingsStorage settingsStorage, final RestrictionController deviceFeatureControlManager) {
        super("DisableAssistContent", RestrictionType.DISALLOW_ASSIST_CONTENT, settingsStorage, deviceFeatureControlManager);
    }
}
