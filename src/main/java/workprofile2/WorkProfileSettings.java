/*
 * Persists work-profile state in SettingsStorage under the "WorkProfile" group: a boolean Disabled
 * flag, the Apps list stored as one JSON array string, and Keep entries stored one per indexed
 * key. WorkProfileManager reads and writes the flag and the Apps list.
 */
package workprofile2;

import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class WorkProfileSettings {
	private static final String GROUP_NAME = "WorkProfile";
	private static final SettingsKey DISABLED_KEY = SettingsKey.of("WorkProfile", "Disabled");
	private static final SettingsKey APPS_KEY = SettingsKey.of("WorkProfile", "Apps");
	private static final SettingsKey KEEP_KEY = SettingsKey.of("WorkProfile", "Keep");
	private final SettingsStorage store;


	@Inject
	public WorkProfileSettings(SettingsStorage store)
	{
		this.store = store;
	}

	public void clearApps()
	{
		store.deleteValue(APPS_KEY);
	}

	/**
	 * Returns the package names stored under the indexed keep keys.
	 */
	public Collection<String> getKeepApps() {
		// A HashSet, so duplicate package names collapse to one.
		Collection<String> keepApps = new HashSet<>();
		// Reads Keep keys at index 0, 1, 2 and so on and stops at the first empty one, so entries
		// after a gap are skipped; values at 0, 1 and 3 give two packages.
		int index = 0;
		StorageValue value = store.getValue(KEEP_KEY.withIndex(index));
		while (!value.isNull()) {
			String packageName;
			packageName = value.asString().get();
			keepApps.add(packageName);
			index++;
			value = store.getValue(KEEP_KEY.withIndex(index));
		}
		return keepApps;
	}

	/**
	 * Get list of apps whose launch was disabled.
	 */
	public Collection<String> getApps() {

		StorageValue storageValue = store.getValue(APPS_KEY);
		String value;
		if (storageValue.isNull())
		{
			return Collections.emptyList();
		}
		else
		{
			value = storageValue.asString().get();
			Gson gson = new Gson();
			// Arrays.asList returns a fixed-size list backed by the parsed array, so callers
			// cannot add or remove elements.
			return Arrays.asList(gson.fromJson(value, String[].class));
		}

	}

	public boolean isDisabled() {

		// Falls back to false when asBoolean yields no value, so with no stored flag the profile
		// counts as enabled.
		return this.store.getValue(DISABLED_KEY).asBoolean().or(false);
	}

	public void setDisabled(boolean disabled) {

		store.setValue(DISABLED_KEY, StorageValue.fromBoolean(disabled));
	}

	public void setApps(Collection<String> packages) {

		// Stores a JSON array such as ["com.a","com.b"], the form getApps parses back; an empty
		// collection stores [].
		String apps = new Gson().toJson(packages.toArray(new String[packages.size()]));
		store.setValue(APPS_KEY, StorageValue.fromString(apps));
	}
}
