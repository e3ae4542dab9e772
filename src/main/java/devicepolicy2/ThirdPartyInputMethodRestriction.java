/*
 * Stores the DisableThirdPartyInputMethods feature and forwards its boolean state to an injected
 * FeatureSpec. Bound to InputMethodPolicyImpl, enabling fixes the permitted list to the input
 * methods currently enabled.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.FeatureSpec;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class ThirdPartyInputMethodRestriction extends DefaultableBooleanFeature {

    FeatureSpec inputMethodPolicy;
    private static final boolean defaultEnabled = false;

    @Inject
    public ThirdPartyInputMethodRestriction(SettingsStorage settingsStorage,
                                                FeatureSpec inputMethodPolicy) {
        // The feature defaults to off.
        super(settingsStorage, DeviceFeature.createKey("DisableThirdPartyInputMethods"), false);

        this.inputMethodPolicy = inputMethodPolicy;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        // enable() and disable() are each called once per state change and map one-to-one onto the
        // true and false states.
        if (enabled) {
            inputMethodPolicy.enable();
        } else {
            inputMethodPolicy.disable();
        }
    }
}
