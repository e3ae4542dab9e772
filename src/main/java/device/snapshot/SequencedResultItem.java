/*
 * Base class for snapshot items that summarize stored results by their sequence numbers. It is
 * marked as needed for partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public abstract class SequencedResultItem extends SnapshotItem {
	private static final String RESULT_PREFIX = "R";
	public static final String SEQUENCE_KEY = "SEQ";

	private final SettingsStorage storage;

	@Inject
	public SequencedResultItem(SettingsStorage storage) {
		this.storage = storage;
	}

	/**
	 * Scans the named settings section for keys starting with R, parses each value as key-value
	 * text and collects its SEQ field as an Integer under the same key. An empty or missing SEQ is
	 * skipped, and a non-numeric one makes Integer.valueOf throw NumberFormatException. No matches
	 * give "".
	 */
	protected String buildSequence(String category) {
		SettingsSection section = storage.getSection(category);
		KeyValueStore results = new KeyValueStore();
		KeyValueStore result = new KeyValueStore();
		for (String key : section.getKeys()) {
			String value = section.getEntry(key).parse().or("");
			if (key.startsWith(RESULT_PREFIX)) {
				result.parse(value);
				String seq = result.getString(SEQUENCE_KEY);
				if (!StringUtils.isEmpty(seq)) {
					results.putObject(key, Integer.valueOf(seq));
				}
			}
		}
		if (results.size() > 0) {
			return results.toColonString();
		}
		return "";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
