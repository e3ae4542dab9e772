/*
 * Empty PreferenceStore that ignores writes: it holds no keys, every read returns the caller's
 * default, and applyEdits discards the edits while reporting success.
 */
package app.util2;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class NoOpPreferences implements PreferenceStore
{
	@Override
	public boolean hasKey(String key) {
		return false;
	}

	@Override
	public boolean applyEdits(PreferenceEditor editor) {
		// Returning true reports the edits as applied even though nothing is stored, so code that
		// checks the result sees success.
		return true;
	}

	@Override
	public Map<String, String> getAll() {
		return Collections.emptyMap();
	}

	@Override
	public boolean contains(String key) {
		return false;
	}

	@Override
	public Set<String> keys() {
		return Collections.emptySet();
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return defaultValue;
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return defaultValue;
	}

	@Override
	public String getString(String key, final String defaultValue) {
		return defaultValue;
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValue) { return defaultValue; }
}
