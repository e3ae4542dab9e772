package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for a feature whose value T is kept under a settings key. Wipe restores defaultValue and
 * rollback restores adminModeValue.
 */
public abstract class DeviceFeature<T> extends AbstractRollbackAwareWipe {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceFeature.class);

    /**
     * Section used to register all feature control settings
     */
    protected static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    private final SettingsKey featureKey;
    private final T defaultValue;
    private final T adminModeValue;

    /**
     * Constructor without rollback value.
     * @param featureKey feature settings key
     * @param defaultValue default and rollback value.
     */
    protected DeviceFeature(final SettingsKey featureKey, final T defaultValue) {
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
        // Without an explicit rollback value, rollback and wipe target the same value.
        this.adminModeValue = defaultValue;
    }
    /**
     * Constructor with rollback value
     * @param featureKey feature settings key
     * @param defaultValue default value
     * @param adminModeValue rollback value
     */
    protected DeviceFeature(final SettingsKey featureKey, final T defaultValue, final T adminModeValue) {
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
        this.adminModeValue = adminModeValue;
    }

	/**
	 * Every feature key lives in the DEVICE_FEATURE_SECTION group.
	 */
	public static SettingsKey createKey(final String key) {
		return SettingsKey.of(DEVICE_FEATURE_SECTION, key);
	}

    @Override
    public void apply() throws FeatureControlException {
        LOGGER.debug("- begin for '{}' feature", featureKey);

        final T previousState = currentFeatureState();
        final T desiredFeatureState = desiredFeatureState();
        // previousState is dereferenced, so currentFeatureState must never return null. Equal
        // states skip the write, so repeated apply calls change nothing.
        if (!previousState.equals(desiredFeatureState)) {
            LOGGER.debug("- previous state={}, desired state={}", previousState, desiredFeatureState);
            changeFeatureState(desiredFeatureState);
            // Re-read after the change, so the log shows what the device reports, not what was
            // requested.
            LOGGER.debug("- new state={}", currentFeatureState());
        }
    }

	protected abstract void changeFeatureState(final T desiredFeatureState)
			throws FeatureControlException;

    protected abstract T desiredFeatureState();

    public abstract T currentFeatureState() throws FeatureControlException;

    protected T getDefaultValue() {
        return defaultValue;
    }

	protected SettingsKey getFeatureKey() {
		return featureKey;
	}

    @Override
    public final Set<String> getKeys() {
		// Only the key's group is reported, not the full key.
		return ImmutableSet.of(featureKey.getGroup());
	}

    /**
     * Check if set on device value is not rollback value for the feature.
     * @return true if rollback needed, false otherwise
     * @throws FeatureControlException feature control exception
     */
    @Override
    public boolean isRollbackNeeded() throws FeatureControlException {
        // Compares against the rollback value. A null current state throws here.
        return !currentFeatureState().equals(adminModeValue);
    }

    /**
     * Check if set on device value is not default value for the feature.
     * @return true if wipe needed, false otherwise
     * @throws FeatureControlException feature control exception
     */
    @Override
    public boolean isWipeNeeded() throws FeatureControlException {
        return !currentFeatureState().equals(defaultValue);
    }

    /**
     * Rollbacks value to the admin mode value for the feature.
     * @throws FeatureControlException feature control exception
     */
    @Override
    protected void rollbackInternal() throws FeatureControlException {
        LOGGER.info("rollback {} to {}", getKeys(), adminModeValue);
        // Rollback and wipe bypass the equality check in apply and always write.
        changeFeatureState(adminModeValue);
    }

    /**
     * Wipes the value to the default value from feature control for the feature.
     * @throws FeatureControlException featureControlException
     */
    @Override
    protected void wipeInternal() throws FeatureControlException {
        LOGGER.info("wiping {} to {}", getKeys(), defaultValue);
        changeFeatureState(defaultValue);
    }
}
