/*
 * Backs an integer feature with a value read from settings storage, falling back to the
 * constructor's default when none is stored, and pushes that value to the subclass through
 * setIntegerState.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IntegerFeature extends DeviceFeature<Integer> {

	private static final Logger LOGGER = LoggerFactory.getLogger(IntegerFeature.class);

	private final SettingsStorage settingsStorage;
	private final SettingsKey featureKey;
	private final int defaultValue;

	protected IntegerFeature(
			final SettingsStorage settingsStorage,
			final SettingsKey featureKey,
			final int defaultValue,
			final int adminModeValue) {
		super(featureKey, defaultValue, adminModeValue);
		this.settingsStorage = settingsStorage;
		this.featureKey = featureKey;
		this.defaultValue = defaultValue;
	}

	private Integer readStoredValue() {
		return settingsStorage.get(featureKey).asInteger().or(defaultValue);
	}

	/**
	 * Current and desired state both come from readStoredValue, so the parent's
	 * compare-before-change would never see a difference; this override applies the stored value
	 * on every call instead.
	 */
	@Override
	public void apply() throws FeatureControlException {
		final Integer value = desiredFeatureState();
		changeFeatureState(value);
		LOGGER.debug("- new state={}", value);
	}

	@Override
	public Integer currentFeatureState() {
		return readStoredValue();
	}

	@Override
	protected Integer desiredFeatureState() {
		return readStoredValue();
	}

	@Override
	protected void changeFeatureState(final Integer value) throws FeatureControlException {
		setIntegerState(value);
	}

	protected abstract void setIntegerState(Integer value) throws FeatureControlException;

	/**
	 * These return true, so rollback and wipe are attempted whatever value is stored.
	 */
	@Override
	public boolean isRollbackNeeded() {
		return true;
	}

	@Override
	public boolean isWipeNeeded() {
		return true;
	}

}
