/*
 * Reads and clears the States settings section. getStateIds collects the ID of every entry whose
 * key contains "State", the same key test ScriptStateRepository uses, but without looking at the
 * trigger type.
 */
package alerts;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class StatesSettingsStorage {

  private static final String STATES_SECTION = "States";
  private static final String STATE_PREFIX = "State";

  private final SettingsStorage settingsStorage;

  @Inject
  public StatesSettingsStorage(final SettingsStorage settingsStorage) {
    this.settingsStorage = settingsStorage;
  }

  public void clearStates() {
    this.settingsStorage.clearSection(STATES_SECTION);
  }

  public Set<String> getStateIds() {
    SettingsSection section = this.settingsStorage.getSection(STATES_SECTION);
    Set<String> keys = section.getKeys();
    Collection<String> configuredStates = new ArrayList<>();

    for (String key : keys) {
      // Keys without "State", and entries that carry no ID, give null and are skipped below.
      String stateId =
        key.contains(STATE_PREFIX)
          ? (new KeyValueStore(section.getEntry(key).asOptional().or("")))
          .getString("ID")
          : null;

      if (stateId != null) {
        configuredStates.add(stateId);
      }
    }

    // The LinkedHashSet drops duplicate ids while keeping the order in which they were first seen.
    return new LinkedHashSet<>(configuredStates);
  }
}
