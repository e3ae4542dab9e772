/*
 * Ties a stored boolean device setting to an injected SystemFeature. The DefaultableBooleanFeature
 * base keeps the value under the AllowCrossProfileSharing key, defaulting to off, and calls
 * setFeatureState, which switches the system feature on or off.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.SystemFeature;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class AllowCrossProfileSharing extends DefaultableBooleanFeature {
    private static final boolean DEFAULT_VALUE = false;

    private static final SettingsKey crossProfileKey = DeviceFeature.createKey("AllowCrossProfileSharing");

    private final SystemFeature policy;

    @Inject
    public AllowCrossProfileSharing(SettingsStorage settingsStorage, SystemFeature policy) {
        super(settingsStorage, crossProfileKey, DEFAULT_VALUE);

        this.policy = policy;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        // A true state calls enable and false calls disable; any FeatureControlException from the
        // policy passes straight up to the caller.
        if (enable) {
            policy.enable();
        } else {
            policy.disable();
        }
    }
}
