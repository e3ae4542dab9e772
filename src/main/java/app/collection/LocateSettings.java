package app.collection;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Store and retrieve locate settings
 *
 */
public class LocateSettings {
	/**
	 * Returned when no timeout is stored, and stored in place of a null timeout.
	 */
	private static final Integer DEFAULT_TIMEOUT = 40000;

	private static final String TIMEOUT_KEY = "timeout";
	private static final String LOCATION_KEY = "Location";

	private static final SettingsKey TIMEOUT_SETTING = SettingsKey.of(LOCATION_KEY, TIMEOUT_KEY);

	private final SettingsStorage store;

	@Inject
	public LocateSettings(SettingsStorage storage) {
		this.store = storage;
	}

	/**
	 * Clears the stored settings.
	 */
	public void clear() {
		store.deleteValue(TIMEOUT_SETTING);
	}

	/**
	 * Fetches locate timeout value
	 *
	 * @return locate timeout
	 */
	public int getTimeout() {
		// Falls back to DEFAULT_TIMEOUT when no integer value is stored.
		return store.getValue(TIMEOUT_SETTING).asInteger().or(DEFAULT_TIMEOUT);
	}


	/**
	 * Stores locate timeout to be fetched later.
	 *
	 * @param value timeeout value to be stored
	 */
	public void setTimeout(Integer value) {
		// Null stores the default rather than removing the value; only clear() deletes it.
		store.setValue(TIMEOUT_SETTING, StorageValue.of(value == null ? DEFAULT_TIMEOUT : value));
	}
}
