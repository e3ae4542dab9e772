package app.featurecontrol.base;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.ParameterQualifier;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import policy3.PolicySetting;

/**
 * The step that ConfigurableFeatureModule adds after its subclass binds the policy: the
 * DisableRoamingDataUsage key of the "disable-roaming-feature" modules (as the Samsung and galmerio
 * steps of that id), applied to the PolicySetting bound with ParameterQualifier; on, the policy
 * disallows roaming.
 */
public class DefaultFeature extends SettingsBooleanFeature {
    private final PolicySetting policy;

    @Inject
    public DefaultFeature(SettingsStorage settingsStorage, @ParameterQualifier PolicySetting policy) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingDataUsage"));
        this.policy = policy;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        policy.setEnabled(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isConfigured();
    }
}
