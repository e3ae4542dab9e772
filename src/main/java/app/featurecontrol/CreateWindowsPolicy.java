/*
 * A RestrictionFeature for the no_create_windows user restriction, stored under the name
 * DisableCreateWindows, that also sets no_system_error_dialogs to the same value.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class CreateWindowsPolicy extends RestrictionFeature {

    @Inject
    public CreateWindowsPolicy(final SettingsStorage settingsStorage, final DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableCreateWindows",
              "no_create_windows",
              settingsStorage,
              deviceDpmWrapper);
    }

    @Override
    protected void setFeatureState(boolean created) throws FeatureControlException {
        // The parent's restriction is set first, then the second one gets the same value, so the
        // two are switched together.
        super.setFeatureState(created);

        // disable system error dialogs
        setRestriction("no_system_error_dialogs", created);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Counts as on only when both restrictions hold. The && short-circuits, so the second
        // restriction is checked only when the parent reports true.
        return super.currentFeatureState() && isRestricted("no_system_error_dialogs");
    }

}
