/*
 * Base for boolean features tied to one user-restriction key string. The stored value lives under
 * a key built from the feature name, setFeatureState adds or clears the restriction through
 * DeviceDpmWrapper, and currentFeatureState asks the wrapper whether the restriction is in force.
 * Both paths turn wrapper exceptions into FeatureControlException, and setRestriction also treats
 * a false result as a failure.
 */
package devicepolicy2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public abstract class RestrictionFeature extends SettingsBooleanFeature {
    private static final Logger log = LoggerFactory.getLogger(RestrictionFeature.class);

    private final String restrictionKey;
    private final DeviceDpmWrapper restrictionManager;


    protected RestrictionFeature(String name, String restrictionKey, SettingsStorage settingsStorage,
                                 DeviceDpmWrapper restrictionManager) {
        // Without an explicit default, the feature state starts as false.
        this(name, restrictionKey, settingsStorage, false, restrictionManager);
    }

    /**
     * Takes the key as a parameter, so subclasses can query restrictions other than the one this
     * feature owns.
     */
    protected boolean isRestricted(String restrictionKey) throws FeatureControlException {
        try {
            return restrictionManager.hasUserRestriction(restrictionKey);
        } catch (Exception e) {
            log.error("failed to check UserManager restriction: {}", restrictionKey, e);
            throw new FeatureControlException(e);
        }
    }


    protected void setRestriction(String restrictionKey, boolean enabled) throws FeatureControlException {
        boolean result;
        try {
            // Example: when enabled is true, addUserRestriction is called with the key; a false
            // return skips the catch and is handled by the check below.
            if (enabled) {
                result = restrictionManager.addUserRestriction(restrictionKey);
            } else {
                result = restrictionManager.clearUserRestriction(restrictionKey);
            }
        } catch (Exception e) {
            log.error("failed to set user restriction: {}", restrictionKey, e);
            throw new FeatureControlException(e);
        }

        // A call that completes but reports false is still a failure: it is logged without a stack
        // trace and thrown as a new exception.
        if (!result) {
            log.error("failed to set user restriction: {}", restrictionKey);
            throw new FeatureControlException("Failed to set user restriction" + restrictionKey);
        }
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        setRestriction(restrictionKey, enabled);
    }

    protected RestrictionFeature(String name, String restrictionKey, SettingsStorage settingsStorage,
                                 Boolean defaultState, DeviceDpmWrapper restrictionManager) {
        super(settingsStorage, DeviceFeature.createKey(name), defaultState);

        this.restrictionKey = restrictionKey;
        this.restrictionManager = restrictionManager;
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return isRestricted(restrictionKey);
    }

    protected RestrictionFeature(String name, String restrictionKey, SettingsStorage settingsStorage,
                                 Boolean defaultState, Boolean fallbackValue, DeviceDpmWrapper restrictionManager) {
        // This overload forwards a fallback value to the base class alongside the default.
        super(settingsStorage,
                DeviceFeature.createKey(name),
                defaultState,
                fallbackValue);

        this.restrictionKey = restrictionKey;
        this.restrictionManager = restrictionManager;
    }
}
