/*
 * Base for boolean features backed by a single RestrictionType. The SettingsBooleanFeature base
 * stores the desired value under a key built from the feature name, setFeatureState pushes it to a
 * RestrictionController, and currentFeatureState reads the state back from that same controller.
 * Subclasses usually pass only a name and a restriction; the constructors differ just in how the
 * default and fallback values reach the base.
 */
package devicepolicy2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public abstract class DeviceRestrictionFeature extends SettingsBooleanFeature {
    private static final Logger log = LoggerFactory.getLogger(DeviceRestrictionFeature.class);

    private final RestrictionType restriction;
    private final RestrictionController restrictionManager;

    protected DeviceRestrictionFeature(String featureName,
                                       RestrictionType restriction,
                                       SettingsStorage settingsStorage,
                                       RestrictionController restrictionManager) {
        // This overload fixes the default state at false.
        this(featureName, restriction, settingsStorage, false, restrictionManager);
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        // Any exception is logged and rethrown as a FeatureControlException.
        try {
            if (enabled) {
                // Only enabling is logged at debug level; disabling goes to the controller without
                // a log line.
                log.debug("Added {} DFC", restriction);
                restrictionManager.enable(restriction);
            } else {
                restrictionManager.disable(restriction);
            }
        } catch (Exception e) {
            log.error("failed to set user restriction: {}", restriction, e);
            throw new FeatureControlException(e);
        }
    }

    protected DeviceRestrictionFeature(String featureName,
                                       RestrictionType restriction,
                                       SettingsStorage settingsStorage,
                                       boolean defaultState,
                                       RestrictionController restrictionManager) {
        // The key comes from DeviceFeature.createKey(featureName). Features given the same name,
        // as DisableNfc and DisableNfcParentProfile are, pass the same name here.
        super(settingsStorage, DeviceFeature.createKey(featureName), defaultState);

        this.restriction = restriction;
        this.restrictionManager = restrictionManager;
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // A read failure is logged and rethrown as a FeatureControlException.
        try {
            // The state is read from the controller rather than from the stored setting.
            return restrictionManager.isEnabled(restriction);
        } catch (Exception e) {
            log.error("failed to check user restriction: {}", restriction, e);
            throw new FeatureControlException(e);
        }
    }

    protected DeviceRestrictionFeature(String featureName,
                                       RestrictionType restriction,
                                       SettingsStorage settingsStorage,
                                       Boolean defaultValue,
                                       Boolean fallbackValue,
                                       RestrictionController restrictionManager) {
        // This overload also forwards a fallback value alongside the default to the base class's
        // four-argument constructor.
        super(settingsStorage,
                DeviceFeature.createKey(featureName),
                defaultValue,
                fallbackValue);

        this.restriction = restriction;
        this.restrictionManager = restrictionManager;
    }
}
